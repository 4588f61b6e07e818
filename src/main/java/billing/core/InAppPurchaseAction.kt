/*
 * A purchase update is built only when a Billing.PurchaseListener is passed in. So one action can
 * be handed around as a plain function and applied to any listener.
 */
package billing.core

import app.billing.PurchaseImpl
import billing2.PurchaseUpdate
import com.ixtenix.felis.billing.api.Billing
import com.ixtenix.felis.billing.api.InAppProduct

/**
 * Delivers an acknowledged purchase update for [product] to a billing listener.
 */
internal class InAppPurchaseAction(
    private val product: InAppProduct,
    private val listener: PurchaseImpl,
) : (Billing.PurchaseListener) -> Unit {
    /**
     * Each call builds a new PurchaseAcknowledged update. The listener field goes in as its
     * purchase.
     */
    override fun invoke(purchaseListener: Billing.PurchaseListener) {
        purchaseListener.onPurchaseResult(
            PurchaseUpdate.PurchaseAcknowledged(
                product = product,
                purchase = listener
            )
        )
    }
}
