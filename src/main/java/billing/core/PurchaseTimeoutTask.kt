/*
 * Runnable that fails the purchase with a timeout error if, when it runs, its product is still the
 * pending one; otherwise it does nothing.
 */
package billing.core

import app.lazy.LogUtils
import billing2.PurchaseReason

class PurchaseTimeoutTask(
    private val billing: BillingCore,
    private val purchaseNotifier: PurchaseNotifier,
    private val productId: String
) : Runnable {
    init {
        val logger = LogUtils.getLogger()
        val billingMarker: org.slf4j.Marker = BillingMarkers.billingMarker
    }

    override fun run() {
        if (this.purchaseNotifier.pendingProductId != this.productId) {
            return
        }
        // The error goes through BillingCore.onPurchaseError, not directly to the listeners.
        val reason = PurchaseReason.ErrorReason(Exception("timeout while waiting for result"))
        this.billing.onPurchaseError(reason)
    }
}
