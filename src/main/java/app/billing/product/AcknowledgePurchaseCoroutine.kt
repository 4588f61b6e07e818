/*
 * Acknowledges a purchase token through the Play Billing client held by PurchaseRepositoryImpl,
 * retrying once when the repository classifies the result as an internal consume error. invoke
 * returns normally on OK or ITEM_NOT_OWNED and throws BillingException for any other code. A null
 * token fails with IllegalArgumentException before any client call is made.
 */
package app.billing.product

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.acknowledgePurchase
import billing.core.BillingException

internal class AcknowledgePurchaseCoroutine(
    private val repositoryRef: PurchaseRepositoryImpl,
    private val purchaseToken: String?
) {

    suspend fun invoke() {
        val token = purchaseToken
            ?: throw IllegalArgumentException("Purchase token must be set")

        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(token)
            .build()
        val repository = repositoryRef
        // An internal error is retried once before the result is checked
        nextAttempt@ for (attemptNumber in 0..1) {
            // On the second pass (attemptNumber 1), an internal error no longer loops and reaches
            // the code check, so it throws unless its code is OK.
            val isLastAttempt = attemptNumber == 1
            val result = repository.billingClient.get().acknowledgePurchase(params)
            // ITEM_NOT_OWNED ends the call as if it had succeeded, and this check runs before the
            // retry check.
            if (result.responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                return
            }
            when {
                repository.isInternalConsumeError(result) && !isLastAttempt -> {
                    continue@nextAttempt
                }
                result.responseCode != BillingClient.BillingResponseCode.OK -> {
                    throw BillingException(
                        result.responseCode,
                        "Acknowledging purchase failed with code: ${result.responseCode} (debugMessage: ${result.debugMessage})"
                    )
                }
                else -> {
                    return
                }
            }
        }
    }

}
