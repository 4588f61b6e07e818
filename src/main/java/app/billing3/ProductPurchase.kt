/*
 * Immutable holder pairing a product's details and order info with the purchase's optional order
 * id, token, signature, payload and package name.
 */
package app.billing3

import app.billing.InAppPurchase
import com.ixtenix.felis.billing.core.domain.InAppProductDetails

class ProductPurchase(
    val productDetails: InAppProductDetails,
    val orderInfo: InAppPurchase,
    val orderId: String?,
    val purchaseToken: String?,
    val signature: String?,
    val developerPayload: String?,
    val packageName: String?,
)
