/*
 * Loads priced product details for a list of in-app products, retrying until one attempt succeeds,
 * and hands the result to every waiting caller through a single deferred. loadProducts stores the
 * list and tries once. If that attempt fails, it registers the task as a lifecycle observer.
 * onResume then subscribes to network-availability callbacks and retries on later resumes. A
 * success unsubscribes from both and completes the deferred, so every caller suspended in
 * loadProducts resumes with the same list.
 */
package billing.core

import android.os.SystemClock
import analytics3.BaseAnalytics
import app.billing2.ProductRepository
import app.billing2.PurchaseRepository
import app.lazy.LogUtils
import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import billing2.PricedProduct
import iap.events.ProductsQueryEvent
import analytics4.AnalyticsEvent
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lifecycle.LifecycleHolder
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.atomic.AtomicBoolean

class LoadProductsTask(
    private val scope: CoroutineScope,
    private val purchaseRepository: PurchaseRepository,
    private val productRepository: ProductRepository,
    private val connectivityObserver: ConnectivityObserver,
    private val applicationState: LifecycleHolder,
    private val analytics: BaseAnalytics
) : DefaultLifecycleObserver, ConnectivityObserver.OnNetworkAvailableListener {

    /**
     * Set by loadProducts before its first attempt, and every later retry reuses the most recently
     * stored list.
     */
    private lateinit var products: List<InAppProduct>
    /**
     * Lets only one attempt run at a time; a caller arriving while one is running returns at once
     * instead of querying in parallel.
     */
    private val loading = AtomicBoolean(false)
    /**
     * Completed by the first successful load; later completions are ignored, so all waiting
     * callers get that first result.
     */
    private val productsDeferred = CompletableDeferred<List<PricedProduct>>()

    override fun onCreate(owner: LifecycleOwner) {}

    override fun onStart(owner: LifecycleOwner) {}

    /**
     * addObserver replays lifecycle events up to the current state, so the first onResume comes
     * right after the failed attempt; only later resumes retry.
     */
    private var initialStart: Boolean = true
    override fun onResume(owner: LifecycleOwner) {
        // Subscribes to network callbacks so a reconnect also triggers a retry; the subscription
        // is removed on success or in onDestroy.
        connectivityObserver.addListener(this)
        if (!initialStart) {
            scope.launch {
                kotlin.runCatching { load() }
            }
        }
        initialStart = false
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
        connectivityObserver.removeListener(this)
    }

    suspend fun load(products: List<InAppProduct>): List<PricedProduct> = loadProducts(products)

    suspend fun loadProducts(products: List<InAppProduct>): List<PricedProduct> {
        this.products = products

        // If load returns early because another attempt is running, this counts as no failure and
        // the call just waits on the deferred below.
        val failure = kotlin.runCatching { load() }.isFailure
        // After a failed load, keep observing the lifecycle so that loading is attempted again
        if (failure && !productsDeferred.isCancelled) {
            withContext(Dispatchers.Main) { applicationState.lifecycle.addObserver(this@LoadProductsTask) }
        }

        // Suspends until some attempt succeeds, possibly a later retry from onResume or
        // onNetworkAvailable.
        return productsDeferred.await()
    }

    private suspend fun load() {
        if (!loading.compareAndSet(false, true)) return
        LogUtils.getLogger().trace(
            BillingMarkers.billingMarker,
            "loadProducts -> Loading the product details ${products.map { "${it.id}/${it.type}" }}"
        )

        analytics.logEventIfActive(
            AnalyticsEvent(
                "iap",
                "load-products-start"
            )
        )
        // Time base for the duration reported in both the success event and the failure event.
        val start = SystemClock.elapsedRealtime()
        try {
            purchaseRepository.refreshPurchases(products)
            val pricedProducts = productRepository.getPricedProducts(products)
            analytics.logEventIfActive(
                ProductsQueryEvent(
                    errorCode = null,
                    SystemClock.elapsedRealtime() - start,
                    queryResult = true
                )
            )

            LogUtils.getLogger().debug(
                BillingMarkers.billingMarker,
                "[LoadProductsTask] [task] loadProducts -> Got product details: ${pricedProducts.map { it.id }}"
            )
            // Stops both retry triggers before the result is published; the observer is removed on
            // the main thread, the same thread that loadProducts adds it on.
            connectivityObserver.removeListener(this)
            withContext(Dispatchers.Main) { applicationState.lifecycle.removeObserver(this@LoadProductsTask) }
            productsDeferred.complete(pricedProducts)
        } catch (cause: Throwable) {
            LogUtils.getLogger().warn(BillingMarkers.billingMarker, "loadProducts -> Loading the product details failed", cause)
            analytics.logEventIfActive(
                ProductsQueryEvent(
                    cause.message,
                    SystemClock.elapsedRealtime() - start,
                    queryResult = false
                )
            )
            // Rethrown so loadProducts sees the failure and registers the retry observer; the
            // launched retries discard it through runCatching.
            throw cause
        } finally {
            // Cleared on both paths so a later retry is not blocked by the guard.
            loading.set(false)
        }
    }

    // Called by ConnectivityObserver
    override fun onNetworkAvailable() {
        // Launched on the scope so the callback returns at once; a failure is swallowed and the
        // task waits for the next trigger.
        scope.launch {
            kotlin.runCatching { load() }
        }
    }
}
