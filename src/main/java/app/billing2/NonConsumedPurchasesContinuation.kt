/*
 * Maps stored purchases by product id, leaving out consumables that are already confirmed on the
 * store or expired.
 */
package app.billing2

import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.billing.core.database.Purchase
import app.billing.db.ProcessorState

/**
 * Takes no lock, so refreshPurchases can call it while it already holds the mutex.
 */
internal suspend fun PurchaseManager.getNonConsumedPurchasesInternal(
    products: List<InAppProduct>
): Map<String, Purchase> {

    val productMap = products.associate { it.id to it.type }
    val result = HashMap<String, Purchase>()

    // When product ids repeat, the last purchase wins; ids absent from products get a null type
    // and are always kept.
    purchaseDao.get().getAll().forEach { purchase ->

        val productType = productMap[purchase.productId]

        // keep confirmed or expired consumables out of the result
        val skip = productType == InAppProduct.InAppProductType.Consumable &&
                purchase.processorState in listOf(
            ProcessorState.ConfirmedOnStore,
            ProcessorState.Expired
        )

        if (!skip) {
            result[purchase.productId] = purchase
        }
    }

    return result
}
