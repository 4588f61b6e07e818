/*
 * Deletes one stored purchase by its id while holding the manager's mutex.
 */
package app.billing2

import kotlinx.coroutines.sync.withLock

internal suspend fun PurchaseManager.removePurchase(purchaseId: Long) {
    mutex.withLock { purchaseDao.get().deleteById(purchaseId) }
}
