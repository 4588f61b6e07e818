/*
 * Connects the app's billing core to Google Play billing. onContextLoaded pulls providers from the
 * app component and builds the repositories, the lazy billing client and the purchase update
 * handler. It must run before any other override, because they read lateinit fields that throw
 * until assigned. Each async override launches a coroutine on the shared IO scope, calls a
 * repository and reports back through the listener's onSuccess or onError. The purchase update
 * handler gets a reference back to this object and to the same scope.
 */
package app.billing4

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.activityref.ContinuationCallback
import app.billing.InAppPurchase
import app.billing.PurchaseHistoryRecord as PurchaseHistoryRecord2
import app.billing.product.ProductRepositoryImpl
import app.billing.product.PurchaseRepositoryImpl
import app.billing2.VerificationRepository
import app.billing3.ProductPurchase
import app.billing5.ProductDetailsMapper
import app.billing5.PurchaseMapper
import app.component2.AppComponent
import app.device.EnvironmentInfo
import analytics3.BaseAnalytics
import billing.core.BillingCallback
import billing.core.BillingCore
import billing.core.ResultCallback
import billing.core.BillingException
import billing.purchase.ConfigFieldProvider
import billing.purchase.ConfigProvider
import billing.purchase.PurchaseServiceProvider
import billing.purchase.RepositoryProvider
import billing.purchase.SettingsProvider
import com.android.billingclient.api.BillingClient
import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.billing.api.Purchase
import com.ixtenix.felis.billing.core.domain.InAppProductDetails
import dagger.Lazy
import dagger.internal.DoubleCheck
import analytics4.AnalyticsEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import dagger.internal.Preconditions

/**
 * Play-specific BillingCore whose dependencies are set in onContextLoaded instead of a
 * constructor.
 */
class GoogleBilling : BillingCore() {

    /**
     * Fixed at true and only read by isSubscriptionCenterAvailable.
     */
    private val subscriptionCenterSupported: Boolean = true

    internal lateinit var productRepository: ProductRepositoryImpl
    private lateinit var purchaseRepository: PurchaseRepositoryImpl
    private lateinit var verificationRepository: Lazy<VerificationRepository>
    internal lateinit var billingClient: Lazy<BillingClient>
    private lateinit var purchaseUpdateHandler: PurchaseUpdateHandler
    internal lateinit var analytics: BaseAnalytics
    private lateinit var environmentInfo: Lazy<EnvironmentInfo>
    internal lateinit var scope: CoroutineScope
    internal lateinit var mainDispatcher: CoroutineDispatcher

    /**
     * Wraps factories in DoubleCheck.provider so each get() returns one memoized instance. The
     * product repository, the purchase repository and billingClient are all built from
     * purchaseServiceFactory, so they share that one instance.
     */
    override fun onContextLoaded(context: Context) {
        val appComponent5 = AppComponent.instance
        val configFieldProvider = ConfigFieldProvider(appComponent5)
        val settingsProvider = SettingsProvider(appComponent5)
        val analyticsFactory = DoubleCheck.provider(AnalyticsInternalFactory(settingsProvider))
        val purchaseServiceFactory = DoubleCheck.provider(
            PurchaseServiceProvider(
                configFieldProvider,
                analyticsFactory
            )
        )
        val configProvider = ConfigProvider(appComponent5)
        // Every coroutine launched by the overrides below runs in this scope.
        scope = appComponent5.getIoScope()
        mainDispatcher = Preconditions.checkNotNullFromComponent(appComponent5.getDefaultDispatcher())
        val serviceProvider = DoubleCheck.lazy(purchaseServiceFactory)
        val adConfig8 = Preconditions.checkNotNullFromComponent(appComponent5.getAdConfig())
        // Each repository gets its own Lazy over the shared service provider, plus the ad config
        // and the application dispatcher.
        productRepository = ProductRepositoryImpl(
            serviceProvider,
            adConfig8,
            Preconditions.checkNotNullFromComponent(appComponent5.getApplicationDispatcher())
        )
        val serviceProvider5 = DoubleCheck.lazy(purchaseServiceFactory)
        val adConfig82 = Preconditions.checkNotNullFromComponent(appComponent5.getAdConfig())
        purchaseRepository = PurchaseRepositoryImpl(
            serviceProvider5,
            adConfig82,
            Preconditions.checkNotNullFromComponent(appComponent5.getApplicationDispatcher())
        )
        verificationRepository = DoubleCheck.lazy(
            RepositoryProvider.InstanceHolder.instance
        )
        billingClient = DoubleCheck.lazy(purchaseServiceFactory)
        // The handler is the memoized object from analyticsFactory, cast to the handler type.
        purchaseUpdateHandler = analyticsFactory.get() as PurchaseUpdateHandler
        analytics = Preconditions.checkNotNullFromComponent(appComponent5.getAdConfig())
        environmentInfo = DoubleCheck.lazy(configProvider) as Lazy<EnvironmentInfo>
        // Set last, after every field it may touch has been assigned, so update callbacks can
        // reach this core and launch on the same scope.
        purchaseUpdateHandler.billingCore = this
        purchaseUpdateHandler.scope = scope
    }

    override fun openSubscriptionCenterInternal(activity: Activity, productId2: String?) {
        val appId = environmentInfo.get().appId
        // For example, productId2 "pro_month" and appId "my.app" give
        // ...subscriptions?sku=pro_month&package=my.app. Uri.encode escapes reserved characters in
        // either value. A null or blank id falls back to the general subscriptions page.
        val uri = if (!productId2.isNullOrBlank()) {
            Uri.parse(
                String.format(
                    "https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                    Uri.encode(productId2),
                    Uri.encode(appId)
                )
            )
        } else {
            Uri.parse("https://play.google.com/store/account/subscriptions")
        }
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // The activity is started directly. If no app can handle the view intent, the exception is
        // caught and ignored, and the caller gets no signal.
        try {
            activity.startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            // No app on the device can show the subscription center
        }
    }

    /**
     * Runs on the caller's thread without launching on the scope. The payload goes into
     * ProductPurchase alongside the details and purchase. The verification repository receives the
     * listener and reports the result itself.
     */
    override fun verifyPurchase(
        productDetails: InAppProductDetails,
        purchase: InAppPurchase,
        payload: String?,
        listener: ResultCallback<Purchase.PurchaseVerificationData>
    ) {
        requireNotNull(productDetails) { "productDetails is missing" }
        requireNotNull(purchase) { "purchase is missing" }
        val productPurchase = ProductPurchase(productDetails, purchase, null, null, null, payload, null)
        verificationRepository.get().verify(productPurchase, listener)
    }

    override fun confirmPurchase(
        product: InAppProduct,
        purchase: InAppPurchase,
        listener: ResultCallback<Unit>
    ) {
        // The when covers all three product types. Consumables are consumed by token, while
        // non-consumables and subscriptions are only acknowledged. The success analytics event is
        // logged before the listener is told.
        scope.launch {
            try {
                when (product.type) {
                    InAppProduct.InAppProductType.Consumable ->
                        purchaseRepository.consumePurchase(purchase.token)
                    InAppProduct.InAppProductType.NonConsumable,
                    InAppProduct.InAppProductType.Subscription ->
                        purchaseRepository.acknowledgePurchase(purchase.token)
                }
                analytics.logEventIfActive(
                    AnalyticsEvent(
                        groupId = "iap",
                        eventId = "on-confirm-successful",
                        alwaysEnabled = true,
                        param1 = purchase.transactionId,
                        param2 = product.id
                    )
                )
                listener.onSuccess(Unit)
            } catch (exception: BillingException) {
                analytics.logEventIfActive(
                    AnalyticsEvent(
                        groupId = "iap",
                        eventId = "on-confirm-failed",
                        alwaysEnabled = true,
                        param1 = purchase.transactionId,
                        param2 = product.id,
                        param3 = exception.code.toLong()
                    )
                )
                listener.onError(exception)
            }
        }
    }

    override fun startPurchaseFlow(
        activity: Activity,
        product: InAppProduct,
        listener: ContinuationCallback
    ) {
        // launchBillingFlow suspends, so it must run inside a coroutine. This method returns at
        // once, and the outcome arrives through the ContinuationCallback.
        scope.launch {
            launchBillingFlow(
                product,
                listener,
                activity
            )
        }
    }

    override fun isSubscriptionCenterAvailable(): Boolean {
        return subscriptionCenterSupported
    }

    /**
     * Each call builds a new BillingResultHandler around the given listener and starts a fresh
     * connection on the shared client. The listener learns connection state only through that
     * handler.
     */
    override fun setStateListener(listener: BillingCallback) {
        scope.launch {
            val billingResultHandler = BillingResultHandler(listener)
            billingClient.get().startConnection(billingResultHandler)
        }
    }

    override fun loadProductDetails(
        products: List<InAppProduct>,
        listener: ResultCallback<List<InAppProductDetails>>
    ) {
        // The mapper receives both the loaded details and the requested products, so it can
        // combine the two lists.
        scope.launch {
            try {
                val productList = productRepository.loadProductDetails(products)
                listener.onSuccess(ProductDetailsMapper.toProductDetails(productList, products))
            } catch (exception: BillingException) {
                listener.onError(exception)
            }
        }
    }

    override fun loadPurchaseHistoryRecords(listener: ResultCallback<List<PurchaseHistoryRecord2>>) {
        scope.launch {
            try {
                // The repository's records are passed to the listener unchanged.
                val purchaseHistoryRecords = purchaseRepository.loadPurchaseHistoryRecords()
                listener.onSuccess(purchaseHistoryRecords)
            } catch (exception: BillingException) {
                listener.onError(exception)
            }
        }
    }

    override fun loadPurchases(savedPurchases: List<InAppPurchase>, listener: ResultCallback<List<InAppPurchase>>) {
        // Purchases come from the repository, and each one is converted with PurchaseMapper before
        // the listener receives the list.
        scope.launch {
            try {
                val purchases = purchaseRepository.loadPurchases()
                listener.onSuccess(purchases.map { purchase -> PurchaseMapper.toPurchaseRecord(purchase) })
            } catch (exception: BillingException) {
                listener.onError(exception)
            }
        }
    }

    /**
     * Expression body: returns whatever LaunchBillingFlowAction.execute returns. It is internal so
     * code in this module can call it directly.
     */
    internal suspend fun launchBillingFlow(product: InAppProduct, callback: ContinuationCallback, activity: Activity) =
        LaunchBillingFlowAction(this, product, callback, activity).execute()
}
