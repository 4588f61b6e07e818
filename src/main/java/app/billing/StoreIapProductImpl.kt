/*
 * Wraps one store in-app product's id, type, prices, currency and purchase as a PricedProduct,
 * answering the interface's other properties from those stored values.
 */
package app.billing

import billing2.PricedProduct
import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.billing.api.Purchase

data class StoreIapProductImpl(
    override val id: String,
    override val type: InAppProduct.InAppProductType,
    val formattedPrice: String,
    override val price: Double?,
    val formattedIntroductoryPrice: String?,
    val introductoryPrice: Double?,
    val currencyId: String?,
    override val purchase: Purchase?
) : PricedProduct {
    /**
     * These getters hold no state of their own, so the data class's equals, hashCode and copy
     * depend only on the constructor fields.
     */
    override val currencyCode: String? get() = currencyId
    override val productId: String get() = formattedPrice

    override val description: String? get() = formattedIntroductoryPrice
    override val originalPrice: Double? get() = introductoryPrice
}
