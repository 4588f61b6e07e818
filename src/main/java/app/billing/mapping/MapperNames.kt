/*
 * Exposes the two mapping extensions as object methods, each forwarding straight to the extension
 * of the same name.
 */
package app.billing.mapping

import com.ixtenix.felis.billing.core.database.Purchase
import com.ixtenix.felis.billing.core.domain.InAppProductDetails

/** The mappers under the object names their callers use. */
internal object PurchaseMapper {
    fun toProduct(details: InAppProductDetails, purchase: Purchase?) = details.toProduct(purchase)
}

internal object PurchaseToInAppMapper {
    /**
     * restoredFromHistory is passed on unchanged.
     */
    fun toInAppPurchase(purchase: Purchase, restoredFromHistory: Boolean) = purchase.toInAppPurchase(restoredFromHistory)
}
