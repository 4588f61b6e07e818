/*
 * Converts Play Billing product details into the app's InAppProductDetails, using the requested
 * InAppProduct list to decide whether each entry is priced as a subscription or a one-time
 * purchase. Prices arrive in micros and are divided by one million, and a null receiver yields an
 * empty list.
 */
package app.billing5

import com.android.billingclient.api.ProductDetails
import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.billing.core.domain.InAppProductDetails

internal fun List<ProductDetails>?.toProductDetails(products: List<InAppProduct>): List<InAppProductDetails> {
    // toMap keeps the last pair for a repeated id, so the type of the last product with that id is
    // the one used.
    val productIdToInAppProductType = products.map { it.id to it.type }.toMap()
    return this?.map {
        // Details for a product missing from the requested list make the whole mapping throw
        // rather than skipping that entry.
        val type = productIdToInAppProductType[it.productId] ?: throw IllegalStateException("Can't find product type for '${it.productId}'")
        var introPrice: Double? = null
        var introFormattedPrice: String? = null
        val price: Double
        val priceCurrencyCode: String
        val productFormattedPrice: String
        if (type == InAppProduct.InAppProductType.Subscription) {
            val subscriptionOfferDetails = it.subscriptionOfferDetails
                ?.first()
                ?: throw IllegalStateException("Subscriptions offers are not available for: '${it.productId}'")
            // With two or more phases the last is taken as the recurring price and the one before
            // it as the intro offer; phases of 0, 4990000 and 9990000 micros give intro 4.99 and
            // price 9.99, while a single phase sets only the regular price.
            subscriptionOfferDetails.pricingPhases.pricingPhaseList.run {
                if (size > 1) {
                    get(lastIndex - 1).run {
                        // A zero-micros phase such as a free trial leaves both intro fields null.
                        if (priceAmountMicros > 0L) {
                            introPrice = priceAmountMicros / 1_000_000.0
                            introFormattedPrice = formattedPrice
                        }
                    }
                    last().run {
                        price = priceAmountMicros / 1_000_000.0
                        priceCurrencyCode = this.priceCurrencyCode
                        productFormattedPrice = formattedPrice
                    }
                } else {
                    first().run {
                        price = priceAmountMicros / 1_000_000.0
                        priceCurrencyCode = this.priceCurrencyCode
                        productFormattedPrice = formattedPrice
                    }
                }
            }
        } else {
            // A non-subscription with no one-time offer details fails here with
            // IllegalArgumentException.
            requireNotNull(it.oneTimePurchaseOfferDetails).run {
                price = priceAmountMicros / 1_000_000.0
                productFormattedPrice = formattedPrice
                priceCurrencyCode = this.priceCurrencyCode
            }
        }
        InAppProductDetails(
            it.productId,
            type,
            productFormattedPrice,
            price,
            introFormattedPrice,
            introPrice,
            priceCurrencyCode
        )
    } ?: emptyList()
}
