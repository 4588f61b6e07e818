/*
 * Function object that hands one fixed product list to each products listener it is invoked with.
 */
package billing.core

import billing2.PricedProduct
import com.ixtenix.felis.billing.api.Billing

class ListenersUpdater(
    private val products: List<PricedProduct>,
) : (Billing.ProductsListener) -> Unit {

    override fun invoke(listener: Billing.ProductsListener) {
        listener.onProductsReceived(products)
    }
}
