/*
 * Provides Play Billing product details for ProductRepository, running both lookups on the
 * injected dispatcher. A single product goes to ProductDetailsCoroutine, which checks the cache
 * first, and a list goes to ProductListCoroutine, which refills the cache. queryProductDetails is
 * the shared batch query on the list path: it times each call, logs a ProductsQueryEvent for
 * success or failure, and on a non-OK code also reports a billing error before throwing. The
 * client is a Dagger Lazy, so it is created on the first get.
 */
package app.billing.product

import analytics3.BaseAnalytics
import android.os.SystemClock
import billing.BillingReports.reportBillingError
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails
import com.ixtenix.felis.billing.api.InAppProduct
import iap.events.ProductsQueryEvent
import billing.core.BillingException
import dagger.Lazy
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class ProductRepositoryImpl(
    val billingClient: Lazy<BillingClient>,
    val analytics: BaseAnalytics,
    val dispatcher: CoroutineDispatcher
) : ProductRepository {
    /**
     * Shared mutable cache, locked on itself wherever it is read or changed. It starts empty and
     * is filled only by ProductListCoroutine, so single-product lookups go to the store until a
     * list load has run.
     */
    val cachedProducts = ArrayList<ProductDetails>()

    override suspend fun getProductDetails(product: InAppProduct): ProductDetails? {
        return withContext(dispatcher) {
            ProductDetailsCoroutine(this@ProductRepositoryImpl, product).invoke()
        }
    }

    override suspend fun getProductDetails(products: List<InAppProduct>): List<ProductDetails> {
        return withContext(dispatcher) {
            ProductListCoroutine(this@ProductRepositoryImpl, products).invoke()
        }
    }

    suspend fun queryProductDetails(
        productIds: List<String>,
        @BillingClient.ProductType productType: String
    ): List<ProductDetails> {
        // An empty ID list returns at once, with no client call and no analytics event, which is
        // how ProductListCoroutine skips a type that has no products.
        if (productIds.isEmpty()) {
            return emptyList()
        }
        // elapsedRealtime is monotonic, so elapsedTime ignores wall-clock changes: a start at 1000
        // ms and a finish at 1250 ms log 250.
        val startedAt = SystemClock.elapsedRealtime()

        val products = productIds.map { productId ->
            val params = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build()
            params
        }

        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(products)
            .build()
        // One request covers every ID, all of the single given type.
        val result = billingClient.get().queryProductDetails(params)
        if (result.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            // This text becomes the event's errorCode, and the thrown message appends debugMessage
            // to it again.
            val debugMessage =
                "Querying products failed (code: '${result.billingResult.responseCode}', " +
                    "message: '${result.billingResult.debugMessage}')"
            reportBillingError(
                analytics, trigger = "querySkuDetails",
                billingResult = result.billingResult
            )
            analytics.logEventIfActive(
                ProductsQueryEvent(
                    elapsedTime = SystemClock.elapsedRealtime() - startedAt,
                    productType = productType,
                    success = false,
                    errorCode = debugMessage
                )
            )
            throw BillingException(
                result.billingResult.responseCode,
                "$debugMessage (debugMessage: ${result.billingResult.debugMessage})"
            )
        } else {
            analytics.logEventIfActive(
                ProductsQueryEvent(
                    elapsedTime = SystemClock.elapsedRealtime() - startedAt,
                    productType = productType,
                    success = true,
                    errorCode = null
                )
            )
        }
        // A null details list becomes empty, and IDs the store does not return are simply absent
        // from the result.
        return result.productDetailsList.orEmpty()
    }

    /**
     * Same path as getProductDetails(products), so it also runs on dispatcher and replaces the
     * cache.
     */
    suspend fun loadProductDetails(products: List<InAppProduct>): List<ProductDetails> = getProductDetails(products)
}
