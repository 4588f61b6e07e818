/*
 * Writes a verification state for the row keyed by timestamp under the mutex, throwing
 * PurchaseNotFoundException when nothing matched.
 */
package app.billing2

import app.billing.db.VerificationState
import kotlinx.coroutines.sync.withLock

internal suspend fun PurchaseRepositoryImpl.updateVerificationState(
    timestamp: Long,
    entityArg: VerificationState
) {
    mutex.withLock {
        val updated = purchaseDao.get().updateVerificationState(timestamp, entityArg)

        if (updated == 0) {
            throw PurchaseNotFoundException()
        }
        purchaseDao.get().findById(timestamp)
    }.let { purchase ->
        if (purchase != null) {
            emitPurchaseUpdate(purchase)
        }
    }
}
