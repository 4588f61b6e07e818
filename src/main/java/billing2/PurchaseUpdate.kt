/*
 * Lists the states a purchase flow can report, each carrying the product concerned plus, where
 * relevant, the purchase record or failure reason.
 */
package billing2

import app.billing.PurchaseImpl
import app.billing.StoreIapProductImpl
import com.ixtenix.felis.billing.api.InAppProduct

sealed class PurchaseUpdate(val product: InAppProduct) {
    class PurchasePending(product: InAppProduct, val purchase: PurchaseImpl?) : PurchaseUpdate(product)

    class PurchaseSucceeded(product: InAppProduct, val purchase: PurchaseImpl?) : PurchaseUpdate(product)

    class PurchaseCancelled(product: InAppProduct) : PurchaseUpdate(product)

    class PurchaseFailed(product: InAppProduct, val reason: PurchaseReason) : PurchaseUpdate(product)

    class PurchaseRestored(product: InAppProduct, val purchase: PurchaseImpl?) : PurchaseUpdate(product)

    /**
     * Unlike pending, succeeded and restored, this state and acknowledged always carry a non-null
     * purchase.
     */
    class PurchaseCompleted(product: InAppProduct, val purchase: PurchaseImpl) : PurchaseUpdate(product)

    /**
     * The details object is also passed up as the product, so product and details refer to the
     * same instance.
     */
    class PurchaseConfirmed(val details: StoreIapProductImpl, val purchase: PurchaseImpl) : PurchaseUpdate(details)

    class PurchaseConsumed(product: InAppProduct) : PurchaseUpdate(product)

    class PurchaseAcknowledged(product: InAppProduct, val purchase: PurchaseImpl) : PurchaseUpdate(product) {
        val acknowledgedPurchase: PurchaseImpl get() = purchase
    }
}
