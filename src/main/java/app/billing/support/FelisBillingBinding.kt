/*
 * Connects the engine's billing calls to a store Billing client and sends store events back to the
 * engine as JSON messages on "NativeInterface". The engine sends a JSON product list. It is turned
 * into InAppProducts, kept in inAppProducts and queried from the store. The store answers through
 * productsLoadedListener, which caches the priced products, sends _OnStoreDataLoad and, on its
 * first answer, reports purchases the user already holds. startBuying checks the anti-addiction
 * limits against the cached price before handing the purchase to billing, and results come back
 * through purchaseUpdateListener. The three listeners are attached in onResume and detached in
 * onPause, and almost all work runs in coroutines launched on singleScope, with both product lists
 * guarded by locks on themselves.
 */
package app.billing.support

import android.app.Activity
import analytics3.BaseAnalytics
import analytics5.AnalyticsEvent
import aas.AntiAddiction2
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.engine.EngineMessenger
import app.lazy.LogUtils
import billing2.PricedProduct
import billing2.PurchaseReason
import billing2.PurchaseUpdate
import com.ixtenix.engine.billing.BillingBinding
import com.ixtenix.engine.billing.felis.PurchasePayload
import com.ixtenix.engine.billing.message.OnBuyCompleteMessage
import com.ixtenix.engine.billing.message.OnBuyPendingMessage
import com.ixtenix.engine.billing.message.OnStoreDataLoadMessage
import com.ixtenix.engine.billing.message.Product
import com.ixtenix.felis.billing.api.Billing
import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.billing.api.InAppProductImpl
import com.ixtenix.felis.billing.api.Purchase
import injection.JsonSerializer
import injection.fromJsonType
import com.ixtenix.engine.billing.message.ProductType
import json.JsonTypes
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import reporting.ErrorReporter
import reporting.EventSource

/**
 * The activity passed in is what store purchase and subscription-center flows are launched from,
 * and it is cast to FragmentActivity when the spending-limit dialog is shown.
 */
class FelisBillingBinding(
    lifecycle: Lifecycle, private val activity: Activity,
    private val singleScope: CoroutineScope,
    private val billing: Billing,
    private val engineMessenger: EngineMessenger,
    private val analytics: BaseAnalytics,
    private val antiAddiction: AntiAddiction2,
    private val mainDispatcher: CoroutineDispatcher,
    private val jsonParser: JsonSerializer,
) : BillingBinding, DefaultLifecycleObserver {

    /**
     * Products last sent by the engine, replaced as a whole by setInAppProducts and searched by
     * getInAppProduct, both while holding a lock on this list.
     */
    private val inAppProducts = arrayListOf<InAppProduct>()
    /**
     * Priced products from the last store answer; startBuying reads the price from here, so before
     * any answer arrives the price it checks is 0.0.
     */
    private val storeInAppProducts = ArrayList<PricedProduct>()

    init {
        // Without this registration onResume never runs, so none of the store listeners would ever
        // be attached.
        lifecycle.addObserver(this)
    }

    //
    // engine API
    //
    override fun confirmPurchaseProcessed(iapId: String) {
        // The call returns at once; recording the event and consuming the product happen in the
        // launched coroutine.
        singleScope.launch {
            val params = mapOf(
                "iapId" to iapId
            )
            ErrorReporter.recordTypedEvent(
                "confirmPurchaseProcessed",
                params,
                EventSource.Manual
            )

            // Uses the product the engine loaded if there is one, otherwise a product whose type
            // is guessed from the id, so consume works even for ids the engine never listed.
            billing.consumeProduct(getInAppProduct(iapId))
        }
    }

    override fun isPaidUser(): Boolean {
        return billing.isPaidUser()
    }

    override fun isStoreAvailable(): Boolean {
        return billing.isAvailable()
    }
    override fun isSubscriptionCenterAvailable(): Boolean {
        return billing.isSubscriptionCenterAvailable()
    }

    override fun openSubscriptionCenter(iabProductId: String?) {
        billing.openSubscriptionCenter(activity, iabProductId)
    }

    override fun startBuying(iapId: String) {
        // A plain purchase carries no payload.
        startBuying(iapId, purchasePayload = null)
    }

    override fun startLoadingStoreDataWithType(json: String) {
        singleScope.launch {
            runCatching {
                // Parses a JSON array of Product; a null result fails checkNotNull, so the failure
                // branch logs instead of continuing.
                val l: List<Product>? = jsonParser.fromJsonType<List<Product>>(JsonTypes.parameterizedType(List::class.java, Product::class.java), json)
                checkNotNull(l)
            }.onSuccess { list ->
                val products = list.mapNotNull {
                    // This one id is dropped, so it is neither stored nor queried from the store.
                    if (it.productId == "com.ixtenix.mytalkinghank.unlock.fireman")
                        return@mapNotNull null

                    // Maps the engine's product type onto the store's type; any other type raises
                    // an error.
                    val type = when (it.type) {
                        ProductType.Consumable -> InAppProduct.InAppProductType.Consumable
                        ProductType.NonConsumable -> InAppProduct.InAppProductType.NonConsumable
                        ProductType.Subscription -> InAppProduct.InAppProductType.Subscription
                        else -> error("invalid product type")
                    }
                    InAppProductImpl(it.productId, type)
                }

                // Stored before the query so that getInAppProduct can find these ids when purchase
                // or consume calls arrive.
                setInAppProducts(products)
                billing.queryProducts(products)
            }.onFailure {
                LogUtils.getLogger().error("Could not get JS products loaded")
            }
        }
    }

    //
    // store events
    //
    private val productsLoadedListener = object : Billing.ProductsListener {

        // Starts true and is cleared by the first answer, so purchases already held are reported
        // once per binding and not on every later query.
        private var firstLoad = true

        override fun onProductsReceived(products: List<PricedProduct>) {
            singleScope.launch {
                val messages = ArrayList<OnStoreDataLoadMessage>()
                for (product in products) {
                    // The seventh value is set only for subscriptions, true when the purchase
                    // state is Purchased, and is null for every other type; the last value is true
                    // while a purchase is pending. Example: a consumable with a pending purchase
                    // gives null and true.
                    val message = OnStoreDataLoadMessage(
                        product.id,
                        product.description,
                        product.originalPrice?.toFloat(),
                        product.productId,
                        product.price?.toFloat(),
                        product.currencyCode,
                        if (product.type == InAppProduct.InAppProductType.Subscription) { product.purchase?.state == Purchase.PurchaseState.Purchased } else { null },
                        product.purchase?.state == Purchase.PurchaseState.Pending
                    )

                    messages.add(message)
                }

                // Cached before the message is sent, so a purchase the engine starts after seeing
                // these prices finds them in storeInAppProducts.
                setStoreInAppProducts(products)

                val type = JsonTypes.parameterizedType(List::class.java, OnStoreDataLoadMessage::class.java)
                engineMessenger.sendMessage(
                    "NativeInterface",
                    "_OnStoreDataLoad",
                    jsonParser.toJsonType(type, messages)
                )

                if (firstLoad) {
                    firstLoad = false
                    // Runs after _OnStoreDataLoad has been sent, so the engine already knows the
                    // products when pending and completed purchases are reported.
                    checkPurchasedProducts(products)
                }
            }
        }
    }

    //
    // billing
    //
    private val paidUserChangedListener = object : Billing.BooleanListener {
        override fun onAvailabilityChanged(isPaidUser: Boolean) {
            singleScope.launch {
                // The status reaches the engine as the text "true" or "false".
                engineMessenger.sendMessage(
                    "NativeInterface",
                    "_OnPaidUserStatusChanged",
                    isPaidUser.toString()
                )
            }
        }
    }

    private val purchaseUpdateListener = object : Billing.PurchaseListener {

        override fun onPurchaseResult(purchaseUpdate: PurchaseUpdate) {
            singleScope.launch {
                val product = purchaseUpdate.product
                when {

                    purchaseUpdate is PurchaseUpdate.PurchasePending -> {
                        // A purchase still awaiting payment reaches the engine as pending, not as
                        // a completed one.
                        onPurchasePending(product.id)
                    }

                    purchaseUpdate is PurchaseUpdate.PurchaseConfirmed -> {
                        // details is passed to reportPurchaseComplete, which logs a success
                        // analytics event and sends _OnBuyComplete.
                        reportPurchaseComplete(purchaseUpdate.details)
                    }

                    purchaseUpdate is PurchaseUpdate.PurchaseFailed -> {
                        onPurchaseFail(purchaseUpdate)
                    }

                    purchaseUpdate is PurchaseUpdate.PurchaseAcknowledged -> {
                        // An acknowledgement only logs a verified-price analytics event; the
                        // engine gets no message for it.
                        reportPurchasePrice(product.id, purchaseUpdate.acknowledgedPurchase)
                    }

                    purchaseUpdate is PurchaseUpdate.PurchaseCancelled -> {
                        // A cancellation reaches the engine as a refund only for non-consumables;
                        // see onPurchaseExpired.
                        onPurchaseExpired(product)
                    }

                    else -> {
                        // Update types not handled above are only logged at debug level.
                        LogUtils.getLogger().debug("Unsupported purchase update: {}", purchaseUpdate.toString())
                    }
                }
            }
        }
    }

    //
    // helper methods
    //
    private fun getInAppProduct(iapId: String): InAppProduct = synchronized(inAppProducts) {
        // A loaded product always wins; the id-based guess below is used only when the id is
        // missing from inAppProducts.
        inAppProducts.find { it.id == iapId }
    } ?: InAppProductImpl(iapId,
        when {
            // product type guessed from the id when the product is not known yet
            (iapId.contains("subscription")
                    || iapId.contains("infinite")
                    || iapId.contains("unlock")
                    || iapId.contains("upgrade")
                    || iapId.contains("character")
                    || iapId.contains("double")
                    || iapId.contains("puzzles")
                    || (iapId.contains("unlimited") && !iapId.contains("_"))
                    || iapId.contains("build")
                    || iapId.contains("removeads")) -> {
                // Example: an id containing "subscription" becomes Subscription, "removeads"
                // becomes NonConsumable, plain "unlimited" becomes NonConsumable, and
                // "unlimited_coins" has an underscore and no other keyword, so it becomes
                // Consumable.
                if (iapId.contains("subscription")) {
                    InAppProduct.InAppProductType.Subscription
                } else {
                    InAppProduct.InAppProductType.NonConsumable
                }
            }

            else -> InAppProduct.InAppProductType.Consumable
        }
    )

    private fun onPurchaseExpired(product: InAppProduct) {
        // Only non-consumables produce a refund message; cancelled consumables and subscriptions
        // send nothing.
        if (product.type == InAppProduct.InAppProductType.NonConsumable) {
            engineMessenger.sendMessage(
                "NativeInterface",
                "_OnIapRefundReceived",
                product.id
            )
        }
    }

    private fun onPurchaseFail(failMessage: PurchaseUpdate.PurchaseFailed) {
        val reason = failMessage.reason
        val productId = failMessage.product.id
        // UnknownReason maps to CANCELED and every other reason to FAILURE; the limit path in
        // startBuying passes UnknownReason, so the engine sees a blocked purchase as cancelled.
        val reasonText = if (reason is PurchaseReason.UnknownReason) {
            "CANCELED"
        } else {
            "FAILURE"
        }

        // The payload is a one-entry JSON object keyed by product id, for example {'gems':
        // 'FAILURE'}.
        val message = mapOf(productId to reasonText)

        val type = JsonTypes.parameterizedType(
            Map::class.java,
            String::class.java,
            String::class.java
        )
        engineMessenger.sendMessage(
            "NativeInterface",
            "_OnBuyFail",
            jsonParser.toJsonType(type, message)
        )
    }

    /** Reports pending and purchased products from the store to the engine.
     *
     * @param products to check
     */
    private fun checkPurchasedProducts(products: List<PricedProduct>) {
        for (product in products) {
            // Products with no purchase are skipped.
            val purchaseDetails = product.purchase ?: continue
            when {
                purchaseDetails.state == Purchase.PurchaseState.Pending -> {
                    val m = OnBuyPendingMessage(product.id)
                    val j = jsonParser.toJson(OnBuyPendingMessage::class.java, m)
                    engineMessenger.sendMessage(
                        "NativeInterface",
                        "_OnBuyPending",
                        j
                    )
                }

                purchaseDetails.state == Purchase.PurchaseState.Purchased -> {

                    // Report completion unless this is an already acknowledged consumable
                    if (!purchaseDetails.isAcknowledged || product.type != InAppProduct.InAppProductType.Consumable) {
                        reportPurchaseComplete(product)
                    }

                    // Consumables also log the verified price. Example: an acknowledged consumable
                    // skips _OnBuyComplete but still logs its price, while a purchased
                    // non-consumable gets _OnBuyComplete on every first load.
                    if (product.type == InAppProduct.InAppProductType.Consumable) {
                        product.purchase?.let { reportPurchasePrice(product.id, it) }
                    }
                }
            }
        }
    }

    /**
     * Sends the same message as the pending branch of checkPurchasedProducts.
     */
    private fun onPurchasePending(productId: String) {
        val m = OnBuyPendingMessage(productId)
        val j = jsonParser.toJson(OnBuyPendingMessage::class.java, m)
        engineMessenger.sendMessage(
            "NativeInterface",
            "_OnBuyPending",
            j
        )
    }

    private fun setInAppProducts(inAppProducts: List<InAppProduct>) {
        // Clearing and refilling under the lock keeps getInAppProduct from seeing a half-filled
        // list.
        synchronized(this.inAppProducts) {
            this.inAppProducts.clear()
            this.inAppProducts.addAll(inAppProducts)
        }
    }

    private fun setStoreInAppProducts(inAppProducts: List<PricedProduct>) {
        synchronized(storeInAppProducts) {
            storeInAppProducts.clear()
            storeInAppProducts.addAll(inAppProducts)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        // Listeners are attached only while the lifecycle is resumed, so events the store sends
        // while paused do not reach this object.
        billing.addProductsListener(productsLoadedListener)
        billing.addPurchaseListener(purchaseUpdateListener)
        billing.addAvailabilityListener(paidUserChangedListener)
    }

    override fun onPause(owner: LifecycleOwner) {
        billing.removeProductsListener(productsLoadedListener)
        billing.removePurchaseListener(purchaseUpdateListener)
        billing.removeAvailabilityListener(paidUserChangedListener)
    }

    private fun reportPurchaseComplete(productDetails: PricedProduct) {
        // A missing currency becomes an empty string and a missing price becomes 0.0 for
        // analytics.
        val eventId = AnalyticsEvent.PurchaseSuccessEvent(
            productDetails.id,
            productDetails.currencyCode ?: "",
            productDetails.price ?: 0.0
        )
        analytics.logTrackerEvent(eventId)

        // Price and currency reach the engine only together: if either is missing, both are sent
        // as null.
        val pair = if (productDetails.price != null && productDetails.currencyCode != null) {
            Pair(productDetails.price?.toFloat(), productDetails.currencyCode)
        } else {
            null
        }

        engineMessenger.sendMessage(
            "NativeInterface",
            "_OnBuyComplete",
            jsonParser.toJson(OnBuyCompleteMessage::class.java, OnBuyCompleteMessage(productDetails.id, productDetails.purchase?.orderId ?: "", pair?.first, pair?.second))
        )
    }

    private fun reportPurchasePrice(productId: String, purchaseDetails: Purchase) {
        // Logs only when verification data exists, is valid and has a purchase price; otherwise
        // nothing happens.
        purchaseDetails.verificationData
            ?.takeIf { it.isValid }
            ?.purchasePrice
            ?.let {
                val eventId = AnalyticsEvent.PurchaseVerifiedEvent(
                    productId,
                    it.currency,
                    it.amount
                )
                analytics.logTrackerEvent(eventId)
            }
    }

    override fun startBuying(iapId: String, purchasePayload: String?) {
        singleScope.launch {
            val product = getInAppProduct(iapId)
            // The lock matches setStoreInAppProducts, so the search never runs while the list is
            // being refilled.
            val productDetails = synchronized(storeInAppProducts) {
                storeInAppProducts.find { it.id == iapId }
            }
            // An unknown price is checked as 0.0.
            val thePrice = productDetails?.price ?: 0.0
            val isLimitZero = antiAddiction.checkPriceLimit(thePrice)
            val isLimitReached = antiAddiction.checkSpendingLimit(thePrice)
            // If either check returns true, the purchase is not started: the engine gets
            // _OnBuyFail with CANCELED and the dialog is shown instead.
            if (isLimitZero || isLimitReached) {
                LogUtils.getLogger().debug("Un productions spending limit exceed, forcing silent mode.")
                onPurchaseFail(PurchaseUpdate.PurchaseFailed(product, PurchaseReason.UnknownReason.DEFAULT))

                // The dialog call is switched to the main dispatcher, and the coroutine waits
                // until that call returns.
                withContext(mainDispatcher) {
                    antiAddiction.showAntiAddictionDialog(activity as FragmentActivity, isLimitReached, iapId)
                }
            } else {
                val params = mapOf(
                    "iapId" to iapId
                )
                ErrorReporter.recordTypedEvent(
                    "startBuying",
                    params,
                    EventSource.Manual
                )

                // The result of the purchase arrives later through purchaseUpdateListener, not
                // from this call.
                billing.purchase(activity, product, purchasePayload)
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun confirmPurchaseProcessed(iapId: String, purchaseToken: String?) {
        // The token is not used; consumption goes by id only.
        confirmPurchaseProcessed(iapId)
    }

    override fun startBuying(iapId: String, advertisementId: String?, advertisementStyle: String?) {
        singleScope.launch {
            // A payload is built only when both advertisement values are present; otherwise the
            // purchase starts with none.
            val payload = if (advertisementId != null && advertisementStyle != null) {
                jsonParser.toJson(PurchasePayload::class.java, PurchasePayload(advertisementId, advertisementStyle))
            } else {
                null
            }
            // Calls the two-argument overload, which launches its own coroutine on singleScope.
            startBuying(iapId, payload)
        }
    }
}
