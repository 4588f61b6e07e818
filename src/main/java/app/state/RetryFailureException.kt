/*
 * Retry failure whose errorType is MAX_RETRIES when built from a message only, and
 * ERROR_STATUS_CODE when it wraps a CodedException.
 */
package app.state

import app.error.CodedException

class RetryFailureException : Exception {
    val errorType: RetryErrorType
    constructor(message: String) : super(message) {
        errorType = RetryErrorType.MAX_RETRIES
    }
    constructor(message: String, cause: CodedException) : super(message, cause) {
        errorType = RetryErrorType.ERROR_STATUS_CODE
    }
}
