/*
 * Holds one shared component, built by the factory on first access.
 */
package app.permissions

class PermissionDialogDelegates {

    companion object {
        val component by lazy {
            PermissionDialogComponentFactory.create()
        }
    }
}
