/*
 * Declares the suspend operations on stored purchases that PurchaseDao_Impl carries out: lookups
 * by id, product, token or state, a check for any row in a verification state, inserts, whole-row
 * and single-field updates, and deletes.
 */
package app.billing.db

import com.ixtenix.felis.billing.core.database.Purchase
import com.ixtenix.felis.billing.core.domain.PurchaseVerificationDataImpl

abstract class PurchaseDao {

    abstract suspend fun getAll(): List<Purchase>

    /**
     * Among matching rows the implementation returns the one with the highest id, or null when
     * none match.
     */
    abstract suspend fun findByProductAndState(productId: String, processorState: ProcessorState): Purchase?

    abstract suspend fun findById(id: Long): Purchase?

    suspend fun getPurchaseById(id: Long): Purchase? = findById(id)

    abstract suspend fun findByProductId(productId: String): Purchase?

    abstract suspend fun findByProductAndToken(productId: String, token: String): Purchase?

    abstract suspend fun hasVerificationState(verificationState: VerificationState): Boolean

    abstract suspend fun insert(purchase: Purchase): Long

    abstract suspend fun update(purchase: Purchase)

    abstract suspend fun insertAll(purchases: ArrayList<Purchase>)

    /**
     * Returns the affected-row count, so 0 means no row changed.
     */
    abstract suspend fun updateProcessorState(id: Long, processorState: ProcessorState): Int

    abstract suspend fun updateVerificationState(id: Long, verificationState: VerificationState): Int

    abstract suspend fun updateVerification(id: Long, verificationState: VerificationState, verificationData: PurchaseVerificationDataImpl): Int

    abstract suspend fun deleteById(id: Long)

    abstract suspend fun delete(purchases: List<Purchase>)
}
