/*
 * Bridges billing-client connection callbacks to a BillingCallback: a setup result with code 0
 * calls onSuccess, and any other code becomes a CallbackException passed to reportError.
 */
package app.billing4

import billing.core.BillingCallback
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.BillingClientStateListener

class BillingResultHandler(val listener: BillingCallback) : BillingClientStateListener {
    fun handleBillingResult(billingResult: BillingResult) {
        if (billingResult.responseCode == 0) {
            val listener = this.listener
            listener.onSuccess()
            return
        }
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        // For code 3 with debug message x this builds Response code: '3', debug message: 'x', so
        // the error carries both values.
        val message = "Response code: '" + responseCode + "', debug message: '" + debugMessage + "'"
        val exception = BillingCallback.CallbackException(message)
        this.listener.reportError(exception)
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) = handleBillingResult(billingResult)

    /** A lost connection is reported as a failure, so the next call connects again. */
    override fun onBillingServiceDisconnected() =
        listener.reportError(BillingCallback.CallbackException("Billing service disconnected"))
}
