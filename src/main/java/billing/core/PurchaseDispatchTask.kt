package billing.core

import app.billing.PurchaseImpl
import app.util.forEachSynchronized
import billing2.PurchaseUpdate
import com.ixtenix.felis.billing.api.Billing
import com.ixtenix.felis.billing.api.InAppProduct
import m8.c0_2
import m8.g6_2

/**
 * One Runnable covering two jobs. kind records which constructor ran and therefore what the three
 * slots hold.
 */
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

    /**
     * Slot order differs from the other constructor: first holds the payload, second the key,
     * third the owner.
     */
    constructor(owner: g6_2, payload: c0_2, key: String) {
        this.kind = 1
        this.first = payload
        this.second = key
        this.third = owner
    }

    override fun run() {
        when (this.kind) {
            0 -> {
                // Reports success for the product, with null as the second argument, to every
                // purchase listener.
                val purchaseListeners = (this.first as PurchaseNotifier).purchaseListeners
                val purchase = this.third as PurchaseImpl
                val product = this.second as InAppProduct
                purchaseListeners.forEachSynchronized<Billing.PurchaseListener> {
                    it.onPurchaseResult(PurchaseUpdate.PurchaseSucceeded(product, null))
                }
            }

            else -> {
                // W is called on the owner's d before r receives the payload and key.
                val delegate = (this.third as g6_2).d
                delegate.W()
                delegate.r(this.first as c0_2, (this.second as String))
            }
        }
    }
}
