/*
 * Adapts BillingCore's verifyProductDetailsPurchase into a four-argument function value,
 * forwarding product details, purchase, optional string and callback unchanged and in order.
 */
package billing.core

import app.billing.InAppPurchase
import com.ixtenix.felis.billing.core.domain.InAppProductDetails

internal class ProductDetailsFunction(
    private val receiver: BillingCore
) : Function4<InAppProductDetails, InAppPurchase, String?, ResultCallback, Unit> {
    override fun invoke(p1: InAppProductDetails, p2: InAppPurchase, p3: String?, p4: ResultCallback) {
        receiver.verifyProductDetailsPurchase(p1, p2, p3, p4)
    }
}
