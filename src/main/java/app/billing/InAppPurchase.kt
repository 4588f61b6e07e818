package app.billing

import com.ixtenix.felis.billing.api.Purchase

/**
 * transactionId may be null, and the defaults describe a non-promotional purchase not restored
 * from history.
 */
data class InAppPurchase(
    val productId: String,
    val transactionId: String?,
    val token: String,
    val state: Purchase.PurchaseState,
    val isPromotional: Boolean = false,
    val custom: String? = null,
    val restoredFromHistory: Boolean = false,
    val paymentType: String? = null
) {
    /** The store token under the name the repositories read. */
    val purchaseToken: String get() = token
}
