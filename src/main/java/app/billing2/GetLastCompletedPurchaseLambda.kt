/*
 * Reads the stored purchase for one product whose processor state is BuyCompleted, or null when
 * the DAO finds none, under the same mutex that guards purchase writes.
 */
package app.billing2

import app.billing.db.ProcessorState
import com.ixtenix.felis.billing.core.database.Purchase
import kotlinx.coroutines.sync.withLock

internal class GetLastCompletedPurchaseLambda(
    private val repository: PurchaseManager,
    private val productId: String
) {
    suspend operator fun invoke(): Purchase? {
        return repository.mutex.withLock {
            repository.purchaseDao.get().findByProductAndState(
                productId,
                ProcessorState.BuyCompleted
            )
        }
    }
}
