/*
 * Loads and caches store product details and turns them into priced products. loadProductDetails
 * records the requested products and awaits the callback-based data source given to setDataSource
 * as a coroutine. It caches the returned details and pairs each one with that product's
 * non-consumed purchase from PurchaseRepository. Each success, and each failure other than
 * CallbackException, logs an IapRequestEvent with its elapsed time. getProductDetails and
 * getProductDetailsById search the cached lists on the default dispatcher.
 */
package app.billing2

import android.os.SystemClock
import analytics3.BaseAnalytics
import app.activityref.ContinuationCallback
import app.billing.mapping.PurchaseMapper
import app.util.findSynchronized
import app.util.replaceAllSynchronized
import billing.core.BillingCallback
import billing.core.PurchaseStore
import billing.core.UpdatePurchasesReference
import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.billing.core.domain.InAppProductDetails
import iap.events.IapRequestEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resumeWithException
import billing2.PricedProduct

class ProductRepositoryImpl(
    private val serviceConnection: PurchaseStore,
    private val purchaseRepository: PurchaseRepository,
    private val analytics: BaseAnalytics,
    private val defaultDispatcher: CoroutineDispatcher
) : ProductRepository {
    /**
     * Must be set through setDataSource before loadProductDetails; reading it unset throws
     * UninitializedPropertyAccessException, which the try around the call turns into a failed
     * load.
     */
    private lateinit var dataSource: UpdatePurchasesReference
    /**
     * Last product list passed to loadProductDetails, replaced even when that load later fails.
     */
    private val products = ArrayList<InAppProduct>()
    /**
     * Details from the last load whose data source call returned, replaced before non-consumed
     * purchases are read.
     */
    private val productDetails = ArrayList<InAppProductDetails>()

    override suspend fun getProductDetails(productId: String): InAppProductDetails? {
        return withContext(defaultDispatcher) {
            productDetails.findSynchronized { it.productId == productId }
        }
    }

    /**
     * Returns a copy taken under the list's lock, so callers can iterate while a load replaces the
     * list.
     */
    override fun getProducts(): List<InAppProduct> = synchronized(products) { ArrayList(products) }

    override suspend fun loadProductDetails(
        inAppProducts: List<InAppProduct>
    ): List<PricedProduct> {
        return withContext(defaultDispatcher) {
            val start = SystemClock.elapsedRealtime()
            products.replaceAllSynchronized(inAppProducts)
            try {
                serviceConnection.runSuspend {
                    val details = suspendCancellableCoroutine<List<InAppProductDetails>> { cont ->
                        try {
                            dataSource.invoke(inAppProducts, ContinuationCallback(cont))
                        } catch (e: Throwable) {
                            // A synchronous throw from invoke fails the awaited result, so it
                            // reaches the catch below like a callback error.
                            cont.resumeWithException(e)
                        }
                    }
                    productDetails.replaceAllSynchronized(details)
                    val nonConsumedPurchases = purchaseRepository.getNonConsumedPurchases(inAppProducts)
                    // Products without a non-consumed purchase get null from the map lookup.
                    val mappedDetails = details.map { inAppProductDetails ->
                        PurchaseMapper.toProduct(inAppProductDetails, nonConsumedPurchases[inAppProductDetails.productId])
                    }
                    // For example, a start of 1000 ms and a current reading of 1250 ms logs 250
                    // ms; elapsedRealtime is monotonic, so wall-clock changes don't skew it.
                    val duration = SystemClock.elapsedRealtime() - start
                    analytics.logEventIfActive(
                        IapRequestEvent(
                            requestDuration = duration,
                            requestResult = true,
                            errorCode = null,
                            0
                        )
                    )
                    mappedDetails
                }
            } catch (e: Exception) {
                // CallbackException is rethrown without a failure event; any other Exception logs
                // its duration and message first.
                if (e !is BillingCallback.CallbackException) {
                    val duration = SystemClock.elapsedRealtime() - start
                    analytics.logEventIfActive(
                        IapRequestEvent(requestDuration = duration, requestResult = false, errorCode = e.message, 0)
                    )
                }
                throw e
            }
        }
    }

    override suspend fun getProductDetailsById(productId: String): InAppProduct? {
        return withContext(defaultDispatcher) {
            products.findSynchronized { it.id == productId }
        }
    }

    override fun setDataSource(dataSource: UpdatePurchasesReference) {
        this.dataSource = dataSource
    }
}
