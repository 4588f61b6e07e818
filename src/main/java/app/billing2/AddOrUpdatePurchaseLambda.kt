/*
 * Inserts or updates the stored record for one store purchase, then announces it. Under the
 * manager's mutex it looks the record up by product id, token and product type. A match is rebuilt
 * through PurchaseFactory with the old record and then updated. Otherwise a fresh record is built
 * and inserted, and the returned row id is copied into it. The result is emitted only after the
 * lock is released.
 */
package app.billing2

import app.billing.InAppPurchase
import app.billing.mapping.PurchaseFactory
import app.lazy.LogUtils
import billing.core.BillingMarkers
import com.ixtenix.felis.billing.api.InAppProduct
import kotlinx.coroutines.sync.withLock

internal class AddOrUpdatePurchaseLambda(
    private val repository: PurchaseManager,
    private val purchaseData: InAppPurchase,
    private val productType: InAppProduct.InAppProductType,
    private val productId: String?
) {
    suspend operator fun invoke() {
        val purchase = repository.mutex.withLock {
            val existing = repository.queryPurchase(
                purchaseData.productId,
                purchaseData.token,
                productType
            )

            if (existing != null) {
                LogUtils.getLogger().debug(BillingMarkers.marker, "update: $purchaseData")
                PurchaseFactory.toPurchase(
                    inAppPurchase = purchaseData,
                    productId = productId,
                    old = existing,
                ).also {
                    repository.purchaseDao.get().update(it)
                }
            } else {
                LogUtils.getLogger().debug(BillingMarkers.marker, "insert: $purchaseData")
                PurchaseFactory.toPurchase(
                    inAppPurchase = purchaseData,
                    productId = productId,
                    old = existing,
                ).let {
                    val rowId = repository.purchaseDao.get().insert(it)
                    // The copy, not the object passed to insert, carries the database row id into
                    // the emitted record.
                    it.copy(rowId = rowId)
                }
            }
        }
        // Emitted after the lock has been released
        repository.emitPurchaseUpdate(purchase)
    }
}
