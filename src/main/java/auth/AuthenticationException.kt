/*
 * Exception with a numeric error code, whose message is errorMessage and whose type defaults to
 * MANUAL.
 */
package auth

data class AuthenticationException(
    val errorCode: Int,
    val errorMessage: String?,
    val type: AuthType = AuthType.MANUAL
): Exception(errorMessage) {
    companion object {

    }
}
