/*
 * A fun interface, so a lambda can supply the PermissionsFactory.
 */
package app.session2

internal fun interface PermissionsFactoryProvider {
    fun getFactory(): PermissionsFactory
}
