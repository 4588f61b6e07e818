/*
 * Sets a purchase's processor state under the repository mutex, throws PurchaseNotFoundException
 * when no row matched, then emits the re-read purchase after the lock is released.
 */
package app.billing2

import app.billing.db.ProcessorState
import com.ixtenix.felis.billing.core.database.Purchase
import kotlinx.coroutines.sync.withLock

internal suspend fun PurchaseRepositoryImpl.updatePurchaseState(
    id: Long,
    state: ProcessorState
): Purchase {
    val purchase = mutex.withLock {
        val updated = purchaseDao.get().updateProcessorState(id, state)

        if (updated == 0) {
            throw PurchaseNotFoundException()
        }
        // A row that matched the update but cannot be re-read raises IllegalArgumentException.
        requireNotNull(purchaseDao.get().findById(id))
    }
    emitPurchaseUpdate(purchase)
    return purchase
}
