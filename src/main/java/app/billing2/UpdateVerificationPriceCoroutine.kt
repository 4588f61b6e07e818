/*
 * Copies the caller's verification data into core implementation types, writes it with the new
 * verification state under the mutex, and emits the re-read purchase when found.
 */
package app.billing2

import app.billing.db.VerificationState
import com.ixtenix.felis.billing.api.Purchase
import com.ixtenix.felis.billing.core.domain.PurchasePriceImpl
import com.ixtenix.felis.billing.core.domain.PurchaseVerificationDataImpl
import kotlinx.coroutines.sync.withLock

internal suspend fun PurchaseRepositoryImpl.updateVerificationState(
    verificationData: Purchase.PurchaseVerificationData,
    timestamp: Long,
    entityArg: VerificationState
) {
    val verificationDataImpl = PurchaseVerificationDataImpl(
        verificationData.isValid,
        verificationData.purchasePrice?.let {
            // A null purchase price stays null; otherwise only price and currency are copied.
            PurchasePriceImpl(it.price, it.currencyId)
        }
    )
    mutex.withLock {
        purchaseDao.get()
            .updateVerification(timestamp, entityArg, verificationDataImpl)
    }.also { updated ->
        if (updated == 0) {
            throw PurchaseNotFoundException()
        }
        // This re-read runs after the lock is released, and a missing row is skipped without
        // emitting.
        purchaseDao.get().findById(timestamp)?.let(::emitPurchaseUpdate)
    }
}
