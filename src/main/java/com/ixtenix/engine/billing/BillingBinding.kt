package com.ixtenix.engine.billing

/**
 * Engine-facing store operations; results reach the engine as messages, not return values.
 */
interface BillingBinding {
    fun confirmPurchaseProcessed(iapId: String)

    fun confirmPurchaseProcessed(iapId: String, purchaseToken: String?)

    fun isPaidUser(): Boolean

    fun isStoreAvailable(): Boolean

    fun isSubscriptionCenterAvailable(): Boolean

    fun openSubscriptionCenter(iabProductId: String?)

    fun startBuying(iapId: String)

    fun startBuying(iapId: String, purchasePayload: String?)

    fun startBuying(iapId: String, advertisementId: String?, advertisementStyle: String?)

    /**
     * @param json JSON list of the products the engine sells
     */
    fun startLoadingStoreDataWithType(json: String)
}
