/*
 * Turns a Play Billing purchase into the app's InAppPurchase by reading its original JSON rather
 * than the client's getters. The first product id, the order id, the token and a two-way purchase
 * state are taken from it.
 */
package app.billing5

import com.android.billingclient.api.Purchase
import com.ixtenix.felis.billing.api.Purchase.PurchaseState
import app.billing.InAppPurchase

internal fun Purchase.toPurchaseRecord(): InAppPurchase =
    with(org.json.JSONObject(originalJson)) {
        // An empty order id is stored as null.
        val orderId = optString("orderId").ifEmpty { null }
        // A missing state reads as 1, so only an explicit 4 maps to Pending.
        val purchaseState = if (optInt("purchaseState", 1) != 4) PurchaseState.Purchased else PurchaseState.Pending
        InAppPurchase(
            productId = (if (has("productIds")) {
                optJSONArray("productIds")?.run {
                    val productIds = mutableListOf<String>()
                    for (i in 0 until length()) {
                        val productId = optString(i)
                        productIds.add(productId)
                    }
                    productIds
                }.orEmpty()
            } else if (has("productId")) {
                listOf(optString("productId"))
            } else {
                emptyList<String>()
            }).first(),
            transactionId = orderId,
            token = optString("token", optString("purchaseToken")),
            state = purchaseState,
        )
    }
