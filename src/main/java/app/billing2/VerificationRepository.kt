package app.billing2

import app.billing3.ProductPurchase
import billing.core.ResultCallback
import com.ixtenix.felis.billing.api.Purchase

/**
 * Asks the receipt backend whether a store purchase is valid.
 */
interface VerificationRepository {
    fun verify(purchase: ProductPurchase, callback: ResultCallback<Purchase.PurchaseVerificationData>)
}
