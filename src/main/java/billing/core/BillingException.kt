package billing.core

/**
 * A failed store call, with the store's response code.
 */
class BillingException(responseCode: Int, message: String) : Exception(message) {
    val code: Int = responseCode
}
