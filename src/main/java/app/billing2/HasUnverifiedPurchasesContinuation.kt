package app.billing2

import kotlinx.coroutines.sync.withLock

internal suspend fun PurchaseManager.hasUnverifiedPurchases(): Boolean =
    mutex.withLock { purchaseDao.get().hasVerificationState() }
