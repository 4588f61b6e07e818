package billing.core

/**
 * The pending purchase (product id and payload) and whether the paid-user restore has run.
 */
interface BillingPreferences {
    fun savePurchaseToken(productId: String, purchaseToken: String?)
    fun getPurchaseData(productId: String): String?
    fun getDeveloperPayload(productId: String): String? = getPurchaseData(productId)
    fun clearPendingPurchase(productId: String)
    suspend fun markPaidUserRestoreCompleted()
    suspend fun isPaidUserRestoreCompleted(): Boolean
}
