/*
 * Two-argument function adapter that forwards the product list and callback unchanged to
 * BillingCore.fetchProductDetails.
 */
package billing.core

import com.ixtenix.felis.billing.api.InAppProduct

internal class UpdatePurchasesReference(
    private val receiver: BillingCore
) : Function2<List<InAppProduct>, ResultCallback, Unit> {
    override fun invoke(p1: List<InAppProduct>, p2: ResultCallback) {
        receiver.fetchProductDetails(p1, p2)
    }
}
