/*
 * Fetches details for a list of products in two queries, one-time products as INAPP and
 * subscriptions as SUBS, then replaces the repository's cachedProducts with the combined result.
 * Subscriptions are queried only when the client reports the SUBSCRIPTIONS feature as supported.
 * If either query throws a BillingException, the exception propagates and the cache is left
 * untouched.
 */
package app.billing.product

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.ixtenix.felis.billing.api.InAppProduct

internal class ProductListCoroutine(
    private val repository: ProductRepositoryImpl,
    private val products: List<InAppProduct>
) {

    suspend fun invoke(): List<ProductDetails> {
        val inAppProducts = queryProductDetails(
            products.filter { it.type != InAppProduct.InAppProductType.Subscription }.map { it.id },
            BillingClient.ProductType.INAPP
        )

        val subscriptionResult =
            repository.billingClient.get().isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        // When the feature check is not OK, subscriptions are dropped without an error. The result
        // then holds only INAPP details, and the cache is still replaced with that shorter list.
        val subscriptions = if (subscriptionResult.responseCode != BillingClient.BillingResponseCode.OK) {
            emptyList()
        } else {
            queryProductDetails(
                products.filter { it.type == InAppProduct.InAppProductType.Subscription }.map { it.id },
                BillingClient.ProductType.SUBS
            )
        }
        // In-app entries come first, then subscriptions: for example, two INAPP details and one
        // SUBS detail give a list of three in that order.
        val result = ArrayList<ProductDetails>().apply {
            addAll(inAppProducts)
            addAll(subscriptions)
        }
        synchronized(repository.cachedProducts) {
            // Clear and refill happen under one lock, so a reader in ProductDetailsCoroutine never
            // sees the cache empty partway through the replacement.
            repository.cachedProducts.clear()
            repository.cachedProducts.addAll(result)
        }
        return result
    }

    private suspend fun queryProductDetails(
        productIds: List<String>,
        @BillingClient.ProductType type: String
    ): List<ProductDetails> {
        return repository.queryProductDetails(productIds, type)
    }
}
