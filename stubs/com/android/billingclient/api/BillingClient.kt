// Stand-in for the Play Billing client (com.android.billingclient:billing-ktx), which talks to the
// Play Store app. It answers as a store where nobody has paid: no purchase, no owned item, and only
// the products a test registers in StoreStandIn. A purchase exists only when a test's own call
// (StoreStandIn.purchases / StoreStandIn.nextPurchase) sets one.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

abstract class BillingClient {

    annotation class BillingResponseCode {
        companion object {
            const val SERVICE_UNAVAILABLE = 2
            const val USER_CANCELED = 1
            const val OK = 0
            const val ITEM_UNAVAILABLE = 4
            const val DEVELOPER_ERROR = 5
            const val ERROR = 6
            const val ITEM_ALREADY_OWNED = 7
            const val ITEM_NOT_OWNED = 8
        }
    }

    annotation class ProductType {
        companion object {
            const val INAPP = "inapp"
            const val SUBS = "subs"
        }
    }

    annotation class FeatureType {
        companion object {
            const val SUBSCRIPTIONS = "subscriptions"
        }
    }

    abstract fun startConnection(listener: BillingClientStateListener)
    abstract fun isFeatureSupported(feature: String): BillingResult
    abstract fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult
    abstract fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener)
    abstract fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener)
    abstract fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, listener: PurchaseHistoryResponseListener)
    abstract fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener)
    abstract fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener)

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        // Returns the builder unchanged, and build() never checks for it. The real builder
        // requires this call and throws from build() without it.
        fun enablePendingPurchases() = this
        fun build(): BillingClient =
            StandInBillingClient(requireNotNull(listener) { "Please provide a valid listener for purchases updates." })
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }
}

/** What the stand-in store holds. Empty until a test fills it; tests clear it between runs. */
object StoreStandIn {
    /** Products the store knows (registered by a test). */
    val products = mutableListOf<ProductDetails>()
    /** Purchases the user owns (set by a test). */
    val purchases = mutableListOf<Purchase>()
    val history = mutableListOf<PurchaseHistoryRecord>()
    /** The purchase the next billing flow completes with; null means the user cancels. */
    var nextPurchase: Purchase? = null
    /** Results the next consume/acknowledge calls return before the store answers by itself. */
    val scriptedResults = ArrayDeque<BillingResult>()
    val consumedTokens = mutableListOf<String>()
    val acknowledgedTokens = mutableListOf<String>()

    fun clear() {
        products.clear(); purchases.clear(); history.clear(); nextPurchase = null
        scriptedResults.clear(); consumedTokens.clear(); acknowledgedTokens.clear()
    }
}

internal class StandInBillingClient(private val listener: PurchasesUpdatedListener) : BillingClient() {
    private val main = Handler(Looper.getMainLooper())
    private fun ok() = BillingResult(BillingResponseCode.OK, "")

    /**
     * Reports OK at once, inside this call. The real client first binds to the Play Store service,
     * answers later, and can report an error or a disconnect.
     */
    override fun startConnection(listener: BillingClientStateListener) {
        listener.onBillingSetupFinished(ok())
    }

    /**
     * Every feature reads as supported here, whereas the real client can answer
     * FEATURE_NOT_SUPPORTED.
     */
    override fun isFeatureSupported(feature: String) = ok()

    /**
     * No purchase screen opens, and activity and params are ignored. The outcome comes from
     * StoreStandIn.nextPurchase and is posted to the main looper.
     */
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val purchase = StoreStandIn.nextPurchase
        StoreStandIn.nextPurchase = null
        main.post {
            if (purchase == null) {
                listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "canceled"), null)
            } else {
                StoreStandIn.purchases.add(purchase)
                listener.onPurchasesUpdated(ok(), listOf(purchase))
            }
        }
        return ok()
    }

    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val wanted = params.productList.map { it.productId to it.productType }
        listener.onProductDetailsResponse(ok(), StoreStandIn.products.filter { (it.productId to it.productType) in wanted })
    }

    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        listener.onQueryPurchasesResponse(ok(), StoreStandIn.purchases.filter { it.productType == params.productType })
    }

    override fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, listener: PurchaseHistoryResponseListener) {
        listener.onPurchaseHistoryResponse(ok(), StoreStandIn.history.filter { it.productType == params.productType })
    }

    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        listener.onConsumeResponse(StoreStandIn.scriptedResults.removeFirstOrNull() ?: run {
            val owned = StoreStandIn.purchases.removeAll { it.purchaseToken == params.purchaseToken }
            if (owned) StoreStandIn.consumedTokens.add(params.purchaseToken)
            BillingResult(if (owned) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED, "")
        }, params.purchaseToken)
    }

    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        listener.onAcknowledgePurchaseResponse(StoreStandIn.scriptedResults.removeFirstOrNull() ?: run {
            val purchase = StoreStandIn.purchases.firstOrNull { it.purchaseToken == params.purchaseToken }
            purchase?.let { it.isAcknowledged = true; StoreStandIn.acknowledgedTokens.add(params.purchaseToken) }
            BillingResult(if (purchase != null) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED, "")
        })
    }
}
