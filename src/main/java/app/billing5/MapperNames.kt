package app.billing5

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.ixtenix.felis.billing.api.InAppProduct

/** The Play mappers under the object names their callers use. */
internal object PurchaseMapper {
    fun toPurchaseRecord(purchase: Purchase) = purchase.toPurchaseRecord()
}

internal object ProductDetailsMapper {
    fun toProductDetails(details: List<ProductDetails>?, products: List<InAppProduct>) = details.toProductDetails(products)
}
