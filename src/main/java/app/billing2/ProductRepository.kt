package app.billing2

import billing.core.UpdatePurchasesReference
import billing2.PricedProduct
import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.billing.core.domain.InAppProductDetails

/**
 * The products last asked for and their store details. The second names are the ones the billing
 * core and the processor call.
 */
interface ProductRepository {
    suspend fun getProductDetails(productId: String): InAppProductDetails?

    fun getProducts(): List<InAppProduct>

    suspend fun loadProductDetails(inAppProducts: List<InAppProduct>): List<PricedProduct>

    suspend fun getProductDetailsById(productId: String): InAppProduct?

    fun setDataSource(dataSource: UpdatePurchasesReference)

    suspend fun getProduct(productId: String): InAppProduct? = getProductDetailsById(productId)

    suspend fun getProductById(productId: String): InAppProduct? = getProductDetailsById(productId)

    fun getAllProducts(): List<InAppProduct> = getProducts()

    suspend fun getPricedProducts(products: List<InAppProduct>): List<PricedProduct> = loadProductDetails(products)

    fun setDetailsListener(dataSource: UpdatePurchasesReference) = setDataSource(dataSource)
}
