/*
 * Declares the purchase storage contract. Stored purchase records can be synced, queried by id,
 * state or product, inserted or updated from store purchases, verified, deleted and refreshed,
 * with changes published on purchaseUpdates.
 */
package app.billing2

import app.billing.InAppPurchase
import app.billing.db.ProcessorState
import app.billing.db.VerificationState
import billing.core.VerifyPurchasesReference
import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.billing.api.Purchase.PurchaseVerificationData
import com.ixtenix.felis.billing.core.database.Purchase
import kotlinx.coroutines.flow.SharedFlow

interface PurchaseRepository {
    /**
     * As a SharedFlow, collectors receive only the updates emitted while they collect, unless the
     * implementation replays some.
     */
    val purchaseUpdates: SharedFlow<Purchase>

    fun setUpdateListener(updateListener: VerifyPurchasesReference)

    suspend fun syncPurchases(): List<Purchase>

    suspend fun getAllPurchases(): List<Purchase>

    suspend fun getPurchaseById(id: Long): Purchase?

    suspend fun getNonConsumedPurchases(products: List<InAppProduct>): Map<String, Purchase>

    suspend fun getPurchaseByState(id: Long, state: ProcessorState): Purchase?

    suspend fun addOrUpdatePurchase(
        inAppPurchase: InAppPurchase,
        productType: InAppProduct.InAppProductType,
        productId: String?,
    )

    suspend fun getLastCompletedPurchase(productId: String): Purchase?

    suspend fun updatePurchaseState(id: Long, state: VerificationState)

    suspend fun verifyPurchase(
        id: Long,
        state: VerificationState,
        verificationData: PurchaseVerificationData
    )

    suspend fun deletePurchases(delete: List<Purchase>)

    /** Brings the stored purchases in step with the store for these products. */
    suspend fun refreshPurchases(products: List<InAppProduct>)

    suspend fun hasPurchases(): Boolean

    /**
     * Its message is fixed, so callers can't tell from it which purchase was affected.
     */
    class PurchaseNotFoundException :
        Exception("Purchase is not updated or does not exists")
}
