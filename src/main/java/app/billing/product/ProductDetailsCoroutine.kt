/*
 * Returns details for a single product, reading first from the repository's shared cachedProducts
 * list and otherwise querying the billing client for that one ID. The cache scan holds the list's
 * monitor, the same lock ProductListCoroutine holds while it replaces the list. This class only
 * reads the cache and never writes to it, so every miss queries again.
 */
package app.billing.product

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails
import com.ixtenix.felis.billing.api.InAppProduct
import billing.core.BillingException

internal class ProductDetailsCoroutine(
    private val repository: ProductRepositoryImpl,
    private val product: InAppProduct
) {

    suspend fun invoke(): ProductDetails? {
        // The lock is held only for the scan, and the suspending query below runs without it.
        synchronized(repository.cachedProducts) {
            val cachedProduct = repository.cachedProducts.find { it.productId == product.id }
            if (cachedProduct != null) {
                return cachedProduct
            }
        }

        val productParams = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(product.id)
            .setProductType(
                if (product.type == InAppProduct.InAppProductType.Subscription) {
                    BillingClient.ProductType.SUBS
                } else {
                    BillingClient.ProductType.INAPP
                }
            )
            .build()

        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(listOf(productParams))
            .build()

        val result = repository.billingClient.get()
            .queryProductDetails(params)
        val billingResult = result.billingResult
        // A non-OK code throws BillingException with that code. Nothing is reported to analytics
        // here, unlike in ProductRepositoryImpl.queryProductDetails.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            throw BillingException(
                billingResult.responseCode,
                "Error while retrieving details for product '${product.id}' (debugMessage: ${billingResult.debugMessage})"
            )
        }
        // Returns null when the list is null or empty, for example for an ID the store does not
        // return. Only the first entry is used.
        return result.productDetailsList?.firstOrNull()
    }

}
