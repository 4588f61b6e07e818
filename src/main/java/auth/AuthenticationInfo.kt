/*
 * Holds an authenticated user's id, optional display name and auth type, which defaults to MANUAL.
 */
package auth

data class AuthenticationInfo(
    val id: String,
    val displayName: String?,
    val type: AuthType = AuthType.MANUAL
)
