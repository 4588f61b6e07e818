/*
 * Request code that routes the explanation dialog result to its handler.
 */
package permissions.external

internal object PermissionRequestCodes {
    const val EXPLANATION_REQ_CODE = -27507722
}
