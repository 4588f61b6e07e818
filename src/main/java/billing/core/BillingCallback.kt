/*
 * Declares the callbacks for success and failure, with an exception type for failures.
 */
package billing.core

interface BillingCallback {

    class CallbackException(message: String) : Exception(message)

    fun onSuccess()
    fun reportError(error: CallbackException)
}
