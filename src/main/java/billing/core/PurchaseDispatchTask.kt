/*
 * Runnable that reports a successful purchase of a product to every purchase listener.
 * PurchaseNotifier.notifyPurchase queues it. Its state is kept in untyped fields and read back by
 * casting according to kind.
 */
package billing.core

import app.billing.PurchaseImpl
import app.util.forEachSynchronized
import billing2.PurchaseUpdate
import com.ixtenix.felis.billing.api.Billing
import com.ixtenix.felis.billing.api.InAppProduct

class PurchaseDispatchTask : Runnable {
    private val kind: Int
    private val first: Any
    private val second: Any
    private val third: Any

    constructor(
        notifier: PurchaseNotifier,
        product: InAppProduct,
        purchase: PurchaseImpl
    ) {
        this.kind = 0
        this.first = notifier
        this.second = product
        this.third = purchase
    }

    override fun run() {
        // The only constructor sets kind to 0, so run always takes this branch. The casts follow
        // the order in which the constructor stored notifier, product and purchase.
        when (this.kind) {
            0 -> {
                val purchaseListeners = (this.first as PurchaseNotifier).purchaseListeners
                val purchase = this.third as PurchaseImpl
                val product = this.second as InAppProduct
                purchaseListeners.forEachSynchronized<Billing.PurchaseListener> {
                    // Success is reported with the product alone and no purchase object.
                    it.onPurchaseResult(PurchaseUpdate.PurchaseSucceeded(product, null))
                }
            }

        }
    }
}
