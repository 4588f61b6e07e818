/*
 * Looks up the details for one in-app product, then asks the Play billing client on the main
 * dispatcher to open its purchase screen, and reports the outcome through a continuation callback.
 * A failed lookup becomes an error callback. For subscriptions, the token of the first offer is
 * attached. execute suspends for the lookup and the dispatcher switch, so it must be called from a
 * coroutine.
 */
package app.billing4

import android.app.Activity
import app.activityref.ContinuationCallback
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.ixtenix.felis.billing.api.InAppProduct
import billing.BillingReports
import billing.core.BillingException
import kotlinx.coroutines.withContext

class LaunchBillingFlowAction(
    private val billingCore: GoogleBilling,
    private val product: InAppProduct,
    private val callback: ContinuationCallback,
    private val activity: Activity,
) {
    suspend fun execute() {
        val productDetails = getProductDetails()

        if (productDetails == null) {
            callback.onError(Exception("can't retrieve product details"))
        } else {
            withContext(billingCore.mainDispatcher) {
                billingCore.billingClient.get().launchBillingFlow(activity, BillingFlowParams.newBuilder().apply {
                    // "subs" is the billing library's subscription product type, and subscription
                    // purchases need an offer token. If the offer list is null, the
                    // IllegalStateException is thrown inside withContext, so it escapes execute
                    // instead of reaching the callback.
                    val offerToken = if (productDetails.productType == "subs") {
                        with(productDetails.subscriptionOfferDetails) {
                            this?.first()?.offerToken ?: throw IllegalStateException(
                                "Offers for subscriptions are not availabe")
                        }
                    } else {
                        null
                    }

                    setProductDetailsParamsList(listOf(BillingFlowParams.ProductDetailsParams.newBuilder().also { productDetailParams ->
                        productDetailParams.setProductDetails(productDetails)

                        offerToken?.let {
                            productDetailParams.setOfferToken(it)
                        }
                    }.build()))
                }.build()).let { billingResult ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // OK only means the purchase screen was launched. The purchase result
                        // itself is delivered later to the client's PurchasesUpdatedListener.
                        callback.onSuccess(Unit)
                    } else {
                        callback.onError(
                            Exception(
                                "couldn't launch billing flow, responseCode: " +
                                        "'${billingResult.responseCode}', debugMessage: '${billingResult.debugMessage}'"
                            )
                        )
                        // The callback is invoked before the analytics report is sent.
                        BillingReports.reportBillingError(
                            billingCore.analytics,
                            "launchBillingFlow",
                            billingResult
                        )
                    }
                }
            }
        }
    }

    /**
     * Only a BillingException is turned into null, which execute treats as "no details". Any other
     * exception from the repository propagates to the caller.
     */
    private suspend fun getProductDetails() =
        try {
            billingCore.productRepository.getProductDetails(product)
        } catch (e: BillingException) {
            null
        }
}
