/*
 * Returns every stored purchase, reading the DAO while holding the manager's mutex.
 */
package app.billing2

import com.ixtenix.felis.billing.core.database.Purchase
import kotlinx.coroutines.sync.withLock

internal suspend fun PurchaseManager.getPurchases(): List<Purchase> =
    mutex.withLock { purchaseDao.get().getAll() }
