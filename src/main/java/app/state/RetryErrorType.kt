package app.state

/**
 * Why RetryUtils gave up.
 */
enum class RetryErrorType {
    MAX_RETRIES,
    ERROR_STATUS_CODE
}
