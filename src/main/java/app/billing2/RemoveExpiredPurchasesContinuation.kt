/*
 * Deletes every stored purchase whose isExpired flag is set, and makes no delete call when there
 * are none.
 */
package app.billing2

import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.billing.api.InAppPurchase

internal suspend fun PurchaseManager.removeExpiredPurchases(
    productTypes: Map<String, InAppProduct.InAppProductType>,
    purchases: List<InAppPurchase>
) {
    getAllPurchases()
        .filter { it.isExpired }
        .apply {
            if (isNotEmpty()) {
                deletePurchases(this)
            }
        }
}
