/*
 * Reports whether any stored purchase has the Unverified verification state, queried while holding
 * the mutex.
 */
package app.billing2

import kotlinx.coroutines.sync.withLock
import app.billing.db.VerificationState

internal suspend fun PurchaseManager.hasUnverifiedPurchases(): Boolean =
    mutex.withLock { purchaseDao.get().hasVerificationState(VerificationState.Unverified) }
