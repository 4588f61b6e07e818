/*
 * Runnable that tells every registered purchase listener that a product's purchase is pending;
 * PurchaseNotifier.notifyBuyPending hands it over for immediate or queued delivery.
 */
package billing.core

import app.billing.PurchaseImpl
import app.util.forEachSynchronized
import billing2.PurchaseUpdate
import com.ixtenix.felis.billing.api.Billing
import com.ixtenix.felis.billing.api.InAppProduct

class DispatchPurchaseTask(
    private val notifier: PurchaseNotifier,
    private val product: InAppProduct,
    private val purchase: PurchaseImpl,
    private val flag: Boolean
) : Runnable {
    override fun run() {
        notifier.purchaseListeners.forEachSynchronized<Billing.PurchaseListener> {
            // The pending update carries only the product, with no purchase object.
            it.onPurchaseResult(PurchaseUpdate.PurchasePending(product, null))
        }
    }
}
