package app.billing.product

import com.android.billingclient.api.ProductDetails
import com.ixtenix.felis.billing.api.InAppProduct

/**
 * Store product details for one product or a list of products.
 */
interface ProductRepository {
    suspend fun getProductDetails(product: InAppProduct): ProductDetails?

    suspend fun getProductDetails(products: List<InAppProduct>): List<ProductDetails>
}
