/*
 * Base class for a store-specific billing implementation, where subclasses supply the store calls
 * through the abstract methods. load builds the billing component, fills the lateinit fields from
 * its providers and registers this class's methods as callbacks on the repositories and the
 * processor. Because of this, load has to run before any other member, or those fields throw when
 * first read. queryProducts loads product data, tells the products listeners and, on the first
 * success, starts pending-purchase processing. purchase reserves one pending product id under the
 * notifier lock and starts the store flow; results come back through onPurchaseSuccess or
 * onPurchaseError, which clear the timeout and the progress dialog.
 */
package billing.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.activityref.ActivityHolder
import app.activityref.SuccessListener
import analytics3.BaseAnalytics
import app.billing.InAppPurchase
import app.billing.PurchaseHistoryRecord
import app.billing.db.ProcessorState
import app.billing2.PurchaseNotFoundException
import billing2.PurchaseReason
import app.billing2.ProductRepository
import app.billing2.PurchaseRepository
import billing.cache.CachePool
import app.component.BillingComponent
import app.component.ServiceComponent as BillingComponentImpl
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.di.Checks
import app.lazy.LogUtils.getLogger
import app.navigation.Destination
import app.navigation.util.findNavigation
import lifecycle.LifecycleHolder
import app.lazy.LogUtils
import app.util.addSynchronized
import app.util.awaitResumed
import app.util.removeSynchronized
import androidx.fragment.app.FragmentActivity as MainActivity
import com.ixtenix.felis.billing.api.Billing
import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.billing.core.domain.InAppProductDetails
import com.ixtenix.felis.billing.core.domain.PurchaseVerificationDataImpl
import com.ixtenix.felis.billing.core.repository.HistoryRepository
import analytics4.AnalyticsEvent
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import billing.PurchaseRestorer as PrecacheStrategy

abstract class BillingCore : Billing {
    /**
     * Set by showProgressDialog when it navigates to the dialog; hideProgressDialog resets it only
     * after popBackStack reports success.
     */
    private var progressShowing: Boolean = false
    private lateinit var applicationState: LifecycleHolder
    private lateinit var component: BillingComponent
    private lateinit var paidUser: PrecacheStrategy
    private lateinit var preferences: BillingPreferences
    private lateinit var scope: CoroutineScope
    private lateinit var serviceConnection:
            PurchaseStore
    private lateinit var purchaseProcessor: PurchaseProcessor
    private lateinit var purchaseRepository: PurchaseRepository
    private lateinit var productRepository: ProductRepository
    private lateinit var purchaseNotifier: PurchaseNotifier
    private lateinit var historyRepository: HistoryRepository
    private lateinit var purchaseStore: PurchaseTracker
    /**
     * True from the start of a purchase flow until handleIntent, onPurchaseSuccess or a start
     * failure; while it is true, onAppResume leaves the progress dialog up.
     */
    private var purchaseInProgress: Boolean = false
    /**
     * Set after each successful product load; invalidateProducts turns it back off and reloads
     * every product once on the next app resume.
     */
    private var productsPending: Boolean = false
    /**
     * Non-null while a product load is running; queryProducts drops calls that arrive in that
     * window.
     */
    private var loadJob: LoadProductsTask? = null
    /**
     * Raised when a purchase is accepted and lowered again by onPurchaseSuccess and
     * onPurchaseError.
     */
    private val handlerBusy = AtomicBoolean(false)
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Purchase timeout task; onPurchaseSuccess and onPurchaseError remove it from mainHandler and
     * drop the reference.
     */
    private var handlerRunnable: PurchaseTimeoutTask? = null
    private lateinit var analytics: BaseAnalytics

    /**
     * Of all the callbacks, only onResume does anything. load registers this observer on the
     * application lifecycle as its last step, so every app resume hides a stale dialog and may
     * reload products.
     */
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) = Unit

        override fun onDestroy(owner: LifecycleOwner) = Unit

        override fun onStop(owner: LifecycleOwner) = Unit

        override fun onResume(owner: LifecycleOwner) {
            onAppResume()
        }

        override fun onPause(owner: LifecycleOwner) = Unit

        override fun onStart(owner: LifecycleOwner) = Unit
    }

    /**
     * Holds the attached activity, which the progress dialog uses for navigation.
     */
    private var activityRef: ActivityHolder? = null
    /**
     * Makes load re-post itself to the main looper at most once; a second miss logs an error
     * instead.
     */
    private var loadDeferred = false

    override fun isAvailable(): Boolean = true

    override fun isPaidUser(): Boolean = paidUser.isPaid()

    override fun isSubscriptionCenterAvailable(): Boolean = false

    open fun onContextLoaded(context: Context) = Unit

    /**
     * Clearing the flag lets the next app resume hide the progress dialog.
     */
    override fun handleIntent(intent: Intent) {
        getLogger().debug(BillingMarkers.billingMarker, "BillingOnIntent")
        purchaseInProgress = false
    }

    override fun addPurchaseListener(listener: Billing.PurchaseListener) {
        purchaseNotifier.purchaseListeners.addSynchronized(listener)
    }

    override fun removePurchaseListener(listener: Billing.PurchaseListener) {
        purchaseNotifier.purchaseListeners.removeSynchronized(listener)
    }

    override fun addProductsListener(listener: Billing.ProductsListener) {
        purchaseNotifier.listeners.addSynchronized(listener)
    }

    override fun removeProductsListener(listener: Billing.ProductsListener) {
        purchaseNotifier.listeners.removeSynchronized(listener)
    }

    /**
     * Runs on scope. If loadJob is already set, the call is dropped, so a second query made while
     * the first is loading never loads.
     */
    override fun queryProducts(products: List<InAppProduct>) {
        scope.launch {
            if (loadJob != null) {
                return@launch
            }
            runCatching {
                val loader = component.createProductLoader()
                loadJob = loader
                loader.load(products)
            }.onSuccess { loadedProducts ->
                loadJob = null
                // Marks the products so that the next app resume reloads them.
                productsPending = true
                val notifier = purchaseNotifier
                notifier.post {
                    notifier.listeners.forEach { it.onProductsLoaded(loadedProducts) }
                }
                val processor = purchaseProcessor
                // Stops the connection observer that load launched into processor.job before
                // pending purchases start being processed.
                processor.job?.cancel()
                processor.job = null
                // Only the first successful load starts processing the pending purchases
                val alreadyStarted = synchronized(processor) {
                    if (processor.started) {
                        true
                    } else {
                        processor.started = true
                        false
                    }
                }
                if (!alreadyStarted) {
                    processor.scope.launch { processor.processPendingPurchases() }
                }
            }.onFailure {
                // Clearing the job on failure lets a later call try the load again.
                loadJob = null
            }
        }
    }

    override fun addAvailabilityListener(listener: Billing.BooleanListener) {
        paidUser.addListener(listener)
    }

    override fun removeAvailabilityListener(listener: Billing.BooleanListener) {
        paidUser.removeListener(listener)
    }

    override fun attachActivity(activity: MainActivity) {
        // The holder is replaced only for a different activity: the old activity loses its
        // lifecycle observer and the old reference is cleared.
        if (activityRef?.activityRef?.get() != activity) {
            activityRef?.let { holder ->
                val reference = holder.activityRef
                reference.get()?.lifecycle?.removeObserver(holder.lifecycleObserver)
                reference.clear()
            }
            activityRef = ActivityHolder(activity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Nothing to do
    }

    /**
     * Finds the last completed purchase for the product id and passes its rowId with
     * ProcessorState.ConfirmedByConsumer to getPurchaseByState. On success it logs a
     * "provide-content" analytics event with the transaction id.
     */
    override fun consumeProduct(product: InAppProduct) {
        scope.launch {
            val state = runCatching {
                val lastPurchase = purchaseRepository.getLastCompletedPurchase(product.id)
                    ?: throw PurchaseNotFoundException()
                purchaseRepository.getPurchaseByState(
                    lastPurchase.rowId,
                    ProcessorState.ConfirmedByConsumer
                )
                lastPurchase
            }
            state.onSuccess { purchase ->
                analytics.logEventIfActive(
                    AnalyticsEvent(
                        groupId = "iap",
                        eventId = "provide-content",
                        alwaysEnabled = true,
                        param1 = purchase.transactionId,
                        param2 = product.id
                    )
                )
            }
            // A missing purchase arrives as PurchaseNotFoundException and is logged without a
            // stack trace; any other failure is logged together with its throwable.
            state.onFailure { failure ->
                when (failure) {
                    is PurchaseNotFoundException -> getLogger().info(
                        BillingMarkers.billingMarker,
                        "consumeProduct {} - purchase not found",
                        product
                    )
                    else -> getLogger().info(
                        BillingMarkers.billingMarker,
                        "consumeProduct {} - no purchase",
                        product,
                        failure
                    )
                }
            }
        }
    }

    /**
     * Only one purchase can run at a time. pendingProductId is checked and set under
     * notifier.lock, so purchase(A) followed by purchase(B) before A is resolved returns false for
     * B. A return of true means only that the flow was scheduled.
     */
    override fun purchase(activity: Activity, product: InAppProduct, origin: String?): Boolean {
        val notifier = purchaseNotifier
        val accepted = synchronized(notifier.lock) {
            if (notifier.pendingProductId == null) {
                notifier.pendingProductId = product.id
                true
            } else {
                false
            }
        }
        if (!accepted) {
            getLogger().warn("Purchase ignored because a previous purchase is in progress")
            return false
        }
        handlerBusy.set(true)
        scope.launch {
            // The origin is saved against the product id before the flow starts; onPurchaseSuccess
            // reads it back as the purchase data.
            preferences.savePurchaseToken(product.id, origin)
            runCatching {
                // The coroutine stays suspended until the continuation wrapped in the
                // SuccessListener is resumed. If showProgressDialog or startPurchaseFlow throws,
                // the continuation resumes with that exception, which reaches onFailure below.
                serviceConnection.runSuspend {
                    getLogger().debug(BillingMarkers.billingMarker, "Purchase {}", product)
                    suspendCancellableCoroutine<Unit> { continuation ->
                        val listener = SuccessListener(continuation)
                        runCatching {
                            purchaseInProgress = true
                            showProgressDialog()
                            startPurchaseFlow(activity, product, listener)
                        }.onFailure {
                            continuation.resumeWithException(it)
                        }
                    }
                }
            }.onFailure { error ->
                getLogger().error(BillingMarkers.billingMarker, "Error starting purchase", error)
                // A start failure goes through onPurchaseError, which also releases
                // pendingProductId so that a new purchase can be accepted.
                purchaseInProgress = false
                onPurchaseError(PurchaseReason.ErrorReason(error))
            }
        }
        return true
    }

    override fun openSubscriptionCenter(activity: Activity, productId: String?) {
        scope.launch { openSubscriptionCenterInternal(activity, productId) }
    }

    /**
     * On the first call with no AppComponentImpl available, loadDeferred is set and load is posted
     * again to the main looper. If it is still missing on the second call, billing stays unloaded
     * and the lateinit fields stay unset.
     */
    override fun load(arg: Context) {
        LogUtils.trace("BillingCore", "load start")
        // The billing provider starts before FelisInitProvider makes the app component, whose
        // fields the graph reads. Until it exists, loading waits once on the main looper, which
        // runs after every provider is created.
        if (AppComponent.runCatching { getInstance() as AppComponentImpl }.isFailure) {
            if (loadDeferred) {
                getLogger().error(BillingMarkers.billingMarker, "No app component, billing not loaded")
            } else {
                loadDeferred = true
                mainHandler.post { load(arg) }
            }
            return
        }
        arg.applicationContext
        val billingComponent =
            BillingComponentImpl(AppComponent.getInstance()).also { BillingComponent.instance = it }
        component = billingComponent
        val appComponent = billingComponent.appComponent
        applicationState = Checks.notNull((appComponent as AppComponentImpl).appInfoProvider.get())
        scope = appComponent.getDefaultScope()
        Checks.notNull(appComponent.context)
        serviceConnection = billingComponent.serviceConnectionProvider.get()
        productRepository = billingComponent.productRepositoryProvider.get()
        purchaseRepository = billingComponent.purchaseRepositoryProvider.get()
        historyRepository = billingComponent.historyRepositoryProvider.get()
        purchaseProcessor = billingComponent.purchaseProcessorProvider.get()
        purchaseNotifier = billingComponent.purchaseNotifierProvider.get()
        paidUser = billingComponent.paidUserProvider.get()
        purchaseStore = billingComponent.purchaseTrackerProvider.get()
        preferences = billingComponent.preferencesProvider.get()
        analytics = Checks.notNull(appComponent.getAdConfig())

        // Wires the subclass's abstract methods into the repositories and the processor, which
        // call them back later.
        purchaseRepository.setUpdateListener(::loadPurchases)
        productRepository.setDetailsListener(::loadProductDetails)
        historyRepository.historyDataSource = ::loadPurchaseHistoryRecords
        val processor = purchaseProcessor
        processor.purchaseConfirmationProvider = ::confirmPurchase
        processor.purchaseVerificationProvider = ::verifyPurchase
        // The connection observer job is cancelled by the first successful queryProducts.
        processor.job = processor.scope.launch { processor.observeConnection() }

        // Subclass hook that runs after every field is set, before the connection store and the
        // lifecycle observer are registered.
        onContextLoaded(arg)

        serviceConnection.store(CachePool(this))
        // Registered last, so resume callbacks only arrive once the fields they use exist.
        applicationState.lifecycle.addObserver(lifecycleObserver)
        LogUtils.trace("BillingCore", "load end")
    }

    /**
     * The default throws; isSubscriptionCenterAvailable returns false to match.
     * openSubscriptionCenter calls this inside a coroutine on scope, so the exception is raised
     * there and not at the call site.
     */
    open fun openSubscriptionCenterInternal(activity: Activity, productId: String?) {
        throw IllegalStateException("Current billing implementation does not support opening subscription center")
    }

    /**
     * Default history source: always reports an empty list.
     */
    open fun loadPurchaseHistoryRecords(listener: BillingResultListener<List<PurchaseHistoryRecord>>) {
        listener.onSuccess(emptyList())
    }

    /**
     * Default verification: reports every purchase as verified by passing true to
     * PurchaseVerificationDataImpl.
     */
    open fun verifyPurchase(
        productDetails: InAppProductDetails,
        purchase: InAppPurchase,
        formerPurchase: String?,
        listener: BillingResultListener<com.ixtenix.felis.billing.api.Purchase.PurchaseVerificationData>
    ) {
        listener.onSuccess(PurchaseVerificationDataImpl(true))
    }

    /**
     * The store reported a purchase: the timeout is cleared and the purchase stored with the saved
     * payload and the product's type. The processor reports it to the listeners from there.
     */
    fun onPurchaseSuccess(purchase: InAppPurchase) {
        handlerBusy.set(false)
        handlerRunnable?.let { mainHandler.removeCallbacks(it) }
        handlerRunnable = null
        purchaseInProgress = false
        scope.launch {
            runCatching {
                // An unknown product id throws here and is only logged, so in that case the
                // purchase is not stored and the pending purchase data stays in preferences.
                val product = productRepository.getProductById(purchase.productId)
                    ?: throw IllegalStateException("Unknown product: '${purchase.productId}'")
                purchaseRepository.addOrUpdatePurchase(purchase, product.type, preferences.getPurchaseData(purchase.productId))
                preferences.clearPendingPurchase(purchase.productId)
            }.onFailure { getLogger().error(BillingMarkers.billingMarker, "Storing purchase failed", it) }
            // The dialog is hidden whether storing succeeded or failed.
            hideProgressDialog()
        }
    }

    /**
     * Clears the timeout, then works on scope. If a product is pending, it logs by reason, tells
     * the purchase listeners when the product is known, clears the pending purchase data and logs
     * an "on-buy-failed" event. It then releases the pending product; for NoReason it also
     * refreshes purchases.
     */
    fun onPurchaseError(failReason: PurchaseReason) {
        handlerBusy.set(false)
        val timeoutTask = handlerRunnable
        if (timeoutTask != null) {
            val handler = mainHandler
            getLogger().debug(BillingMarkers.billingMarker, "Cancel purchase timeout")
            handler.removeCallbacks(timeoutTask)
        }
        handlerRunnable = null

        scope.launch {
            val pendingId = purchaseNotifier.pendingProductId
            if (pendingId != null) {
                when (failReason) {
                    is PurchaseReason.UnknownReason -> getLogger().info(
                        BillingMarkers.billingMarker,
                        "Purchase of {} canceled",
                        pendingId
                    )
                    is PurchaseReason.ErrorReason -> getLogger().warn(
                        BillingMarkers.billingMarker,
                        "Purchase of {} failed",
                        pendingId,
                        failReason.exception
                    )
                    is PurchaseReason.NoReason -> getLogger().info(
                        BillingMarkers.billingMarker,
                        "Product {} is already owned",
                        pendingId
                    )
                }
                // Listeners are told only when the repository still knows the product; the cleanup
                // and the analytics steps below run either way.
                val product = productRepository.getProductById(pendingId)
                if (product != null) {
                    val notifier = purchaseNotifier
                    notifier.postForProduct(product.id) {
                        notifier.purchaseListeners.forEach { it.onPurchaseFailed(product, failReason) }
                    }
                }
                preferences.clearPendingPurchase(pendingId)
                // Maps the reason to the analytics value: UnknownReason gives "canceled",
                // ErrorReason with message "timeout" gives "failure(timeout)", and anything else
                // gives "owned".
                val event = when (failReason) {
                    is PurchaseReason.UnknownReason -> "canceled"
                    is PurchaseReason.ErrorReason -> "failure(${failReason.exception.message})"
                    else -> "owned"
                }
                analytics.logEventIfActive(
                    AnalyticsEvent(
                        groupId = "iap",
                        eventId = "on-buy-failed",
                        alwaysEnabled = true,
                        param1 = pendingId,
                        param2 = event,
                        param5 = failReason.message
                    )
                )
            }
            // Runs even when nothing was pending, so the next purchase call is accepted.
            purchaseNotifier.setPendingProduct(null)
            // NoReason means the product is already owned, so purchases are refreshed against
            // every product and that ownership gets picked up; any failure of the refresh is
            // swallowed.
            if (failReason is PurchaseReason.NoReason) {
                try {
                    val repository = purchaseRepository
                    val products = productRepository.getAllProducts()
                    repository.refreshPurchases(products)
                } catch (error: Throwable) {
                    // Failures are ignored
                }
            }
            hideProgressDialog()
        }
    }

    /**
     * Called from the lifecycle observer on each app resume.
     */
    private fun onAppResume() {
        scope.launch {
            if (!purchaseInProgress) {
                hideProgressDialog()
            }
            invalidateProducts()
        }
    }

    /**
     * Does nothing if the dialog is already showing or no activity is attached. The flag is set
     * before navigation, so it stays true even if findNavigation returns null.
     */
    private fun showProgressDialog() {
        if (!progressShowing) {
            val activity = activityRef?.activityRef?.get()
            if (activity != null) {
                progressShowing = true
                activity.findNavigation()?.navigate(Destination.ProgressDialog.progressDialogInstance)
            }
        }
    }

    /**
     * Waits for the activity to reach the resumed state, then pops the back stack on the main
     * dispatcher. If the pop fails, progressShowing stays true and a later call tries again.
     */
    private suspend fun hideProgressDialog() {
        if (!progressShowing) {
            return
        }
        activityRef?.activityRef?.get()?.awaitResumed()
        val activity = activityRef?.activityRef?.get()
        val popped = withContext(Dispatchers.Main) { activity?.findNavigation()?.popBackStack() == true }
        progressShowing = !popped
    }

    /**
     * Resets the flag before reloading, so the reload's own success sets it again for the next
     * resume.
     */
    private suspend fun invalidateProducts() {
        if (productsPending) {
            productsPending = false
            queryProducts(productRepository.getAllProducts())
        }
    }

    /**
     * Subclass hook; nothing in this class calls it.
     */
    abstract fun setStateListener(listener: BillingCallback)

    /**
     * Must start the store's purchase flow. The purchase coroutine waits until the listener
     * resumes its continuation, and any exception thrown here ends the purchase through
     * onPurchaseError.
     */
    abstract fun startPurchaseFlow(
        activity: Activity,
        product: InAppProduct,
        listener: SuccessListener
    )

    /**
     * load installs this as the processor's purchaseConfirmationProvider.
     */
    abstract fun confirmPurchase(
        product: InAppProduct,
        purchase: InAppPurchase,
        listener: BillingResultListener<Unit>
    )

    /**
     * load installs this as productRepository's details listener.
     */
    abstract fun loadProductDetails(
        products: List<InAppProduct>,
        listener: BillingResultListener<List<InAppProductDetails>>
    )

    /**
     * load installs this as purchaseRepository's update listener.
     */
    abstract fun loadPurchases(
        purchases: List<InAppPurchase>,
        listener: BillingResultListener<List<InAppPurchase>>
    )
}
