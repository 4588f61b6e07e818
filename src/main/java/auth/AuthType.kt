package auth

/**
 * How a sign-in was started.
 */
enum class AuthType {
    MANUAL
}
