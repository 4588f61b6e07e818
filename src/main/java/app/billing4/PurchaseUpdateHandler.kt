/*
 * Receives purchase updates from the Play billing client and passes them to GoogleBilling inside a
 * coroutine. When the result is OK, each purchase is mapped to a record and reported as a success.
 * A user cancellation becomes a default unknown reason, and every other result becomes an error
 * reason plus an analytics report. scope and billingCore are lateinit, so both must be set before
 * the first update arrives, or reading them throws.
 */
package app.billing4

import analytics3.BaseAnalytics
import app.billing5.PurchaseMapper
import billing.BillingReports
import billing2.PurchaseReason
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PurchaseUpdateHandler(val analytics: BaseAnalytics) : PurchasesUpdatedListener {
    lateinit var scope: CoroutineScope
    lateinit var billingCore: GoogleBilling

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchaseList: List<Purchase>?
    ) {
        scope.launch {
            when {
                // An OK result with a null list does not match here and falls to the error branch,
                // which reports responseCode OK as a failure.
                billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchaseList != null -> {
                    purchaseList.forEach {
                        billingCore.onPurchaseSuccess(PurchaseMapper.toPurchaseRecord(it))
                    }
                }
                // Cancellations are not sent to analytics; only the error branch reports.
                billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
                    billingCore.onPurchaseError(PurchaseReason.UnknownReason.DEFAULT)
                }
                else -> {
                    val exception = Exception(
                        "purchase failed with responseCode: " +
                                "'${billingResult.responseCode}', debugMessage: '${billingResult.debugMessage}'"
                    )
                    billingCore.onPurchaseError(PurchaseReason.ErrorReason(exception))
                    BillingReports.reportBillingError(analytics, "purchaseUpdate", billingResult)
                }
            }
        }
    }
}
