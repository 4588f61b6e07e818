/*
 * Extends a store in-app product with its purchase, if any, and optional description, price and
 * currency fields.
 */
package billing2

import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.billing.api.Purchase

interface PricedProduct : InAppProduct {
    val purchase: Purchase?

    val productId: String

    val description: String?

    val price: Double?

    val originalPrice: Double?

    val currencyCode: String?
}
