/*
 * Adapts BillingCore's verifyProductPurchase into a three-argument function value, forwarding
 * product, purchase and callback unchanged and in order.
 */
package billing.core

import app.billing.InAppPurchase
import com.ixtenix.felis.billing.api.InAppProduct

internal class PurchaseResultFunction(
    private val receiver: BillingCore
) : Function3<InAppProduct, InAppPurchase, ResultCallback, Unit> {
    override fun invoke(p1: InAppProduct, p2: InAppPurchase, p3: ResultCallback) {
        receiver.verifyProductPurchase(p1, p2, p3)
    }
}
