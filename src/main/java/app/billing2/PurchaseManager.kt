/*
 * Keeps a local database of store purchases in step with what the billing store reports, and
 * publishes each change on a shared flow. Writes look up an existing row, merge it with the
 * incoming purchase through createPurchase, then insert, update or skip depending on whether the
 * merged record differs. A Mutex guards the read-then-write in addOrUpdatePurchase and the bulk
 * reads, while most single-row calls only switch to the injected scope's context. Inserts, updates
 * and expiry deletions are emitted from coroutines launched on that scope, so writers do not wait
 * for collectors.
 */
package app.billing2

import analytics3.BaseAnalytics
import app.billing.InAppPurchase
import app.billing.db.ProcessorState
import app.billing.db.PurchaseDao
import app.billing.db.VerificationState
import billing.core.BillingException
import app.billing.mapper.createPurchase
import reporting.ErrorReporter
import billing.core.BillingPreferences
import billing.core.PurchaseStore
import billing.core.VerifyPurchasesReference
import com.ixtenix.felis.billing.api.InAppProduct.InAppProductType
import com.ixtenix.felis.billing.api.Purchase.PurchaseVerificationData
import com.ixtenix.felis.billing.core.database.Purchase
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import dagger.Lazy
import com.ixtenix.felis.billing.api.InAppProduct
import app.billing2.refreshPurchases as refreshPurchasesFromStore

class PurchaseManager(
    internal val serviceConnection: PurchaseStore,
    internal val purchaseDao: Lazy<PurchaseDao>,
    private val preferences: BillingPreferences,
    internal val analytics: BaseAnalytics,
    private val scope: CoroutineScope
) : PurchaseRepository {
    /**
     * Reading this before setUpdateListener has run throws UninitializedPropertyAccessException.
     */
    internal lateinit var purchasesDataSource: VerifyPurchasesReference
    /**
     * The Mutex is not reentrant, so code already inside withLock must not call
     * addOrUpdatePurchase, getNonConsumedPurchases, getAllPurchases or hasPurchases, or it
     * suspends forever.
     */
    internal val mutex = Mutex()
    internal val connecting = AtomicBoolean(false)
    /**
     * Created with no replay and no buffer, so a change emitted while nobody collects is dropped,
     * and a late collector only sees later changes.
     */
    private val purchaseEvents = MutableSharedFlow<Purchase>()
    override val purchaseUpdates = purchaseEvents.asSharedFlow()

    override suspend fun addOrUpdatePurchase(
        purchase: InAppPurchase,
        purchaseType: InAppProductType,
        developerPayload: String?
    ) {
        // Lookup and write share the lock, so two calls for the same token cannot both insert.
        mutex.withLock {
            val item = queryPurchase(purchase.productId, purchase.purchaseToken, purchaseType)
            val updatedPurchase = createPurchase(purchase, developerPayload, item)
            // No stored match means a new row; insert returns its generated id, which is copied in
            // so listeners get a record they can look up with getPurchaseById.
            if (item == null) {
                val id = purchaseDao.get().insert(updatedPurchase)
                emitPurchaseUpdate(updatedPurchase.copy(rowId = id))
            } else if (updatedPurchase != item) {
                purchaseDao.get().update(updatedPurchase) // Update the existing one
                emitPurchaseUpdate(updatedPurchase)
            }
        }
    }

    override fun setUpdateListener(purchasesDataSource: VerifyPurchasesReference) {
        this.purchasesDataSource = purchasesDataSource
    }

    override suspend fun getPurchaseById(id: Long): Purchase? {
        // This runs without the mutex, so it can overlap a locked write in addOrUpdatePurchase.
        return withContext(scope.coroutineContext) {
            purchaseDao.get().getPurchaseById(id)
        }
    }

    override suspend fun getLastCompletedPurchase(productId: String): Purchase? {
        return withContext(scope.coroutineContext) {
            GetLastCompletedPurchaseLambda(this@PurchaseManager, productId)()
        }
    }

    override suspend fun syncPurchases(): List<Purchase> {
        return withContext(scope.coroutineContext) {
            purchaseDao.get().getAll()
        }
    }

    override suspend fun updatePurchaseState(id: Long, state: VerificationState) {
        withContext(scope.coroutineContext) {
            updateVerificationState(id, state)
        }
    }

    override suspend fun verifyPurchase(
        purchaseId: Long,
        verificationState: VerificationState,
        data: PurchaseVerificationData
    ) {
        withContext(scope.coroutineContext) {
            updateVerificationState(data, purchaseId, verificationState)
        }
    }

    override suspend fun deletePurchases(purchases: List<Purchase>) {
        return withContext(scope.coroutineContext) {
            purchaseDao.get().delete(purchases)
        }
    }

    override suspend fun getPurchaseByState(
        purchaseId: Long,
        processorState: ProcessorState
    ): Purchase? {
        return withContext(scope.coroutineContext) {
            updatePurchaseState(purchaseId, processorState)
        }
    }

    override suspend fun getNonConsumedPurchases(productTypes: List<InAppProduct>): Map<String, Purchase> {
        // Holding the lock keeps this read from interleaving with the lookup and write in
        // addOrUpdatePurchase.
        return mutex.withLock {
            getNonConsumedPurchasesInternal(productTypes)
        }
    }

    override suspend fun getAllPurchases(): List<Purchase> {
        return mutex.withLock {
            purchaseDao.get().getAll()
        }
    }

    internal fun emitPurchaseUpdate(purchase: Purchase) {
        // Emission is launched rather than awaited, so the caller returns at once, and events from
        // separate calls are not guaranteed to arrive in call order.
        scope.launch {
            purchaseEvents.emit(purchase)
        }
    }

    // Stored purchases that the store no longer reports are deleted and published as expired.
    internal suspend fun removeExpiredPurchases(
        productTypes: Map<String, InAppProductType>,
        inAppPurchases: List<InAppPurchase>
    ) {
        val expiredPurchases = ArrayList<Purchase>()
        for (purchase in purchaseDao.get().getAll()) {
            val type = productTypes[purchase.productId]
            // A stored purchase whose product is missing from productTypes is treated as expired,
            // whatever its state.
            if (type == null) {
                expiredPurchases.add(purchase)
                continue
            }
            // Confirmed consumables stay in the database even when the store's list no longer
            // contains them.
            if (type == InAppProductType.Consumable && purchase.processorState == ProcessorState.ConfirmedOnStore) {
                continue
            }
            // Matching is by product id only, so a stored subscription row survives as long as any
            // store purchase of that product exists, even with a different token.
            if (inAppPurchases.firstOrNull { it.productId == purchase.productId } == null) {
                expiredPurchases.add(purchase)
            }
        }
        if (expiredPurchases.isEmpty()) {
            return
        }
        purchaseDao.get().delete(expiredPurchases)
        // The rows are already deleted, so listeners receive Expired copies whose rowId no longer
        // exists in the database.
        val updatedPurchases = expiredPurchases.map { it.copy(processorState = ProcessorState.Expired) }
        for (purchase in updatedPurchases) {
            emitPurchaseUpdate(purchase)
        }
    }

    internal suspend fun updatePurchases(
        productTypes: Map<String, InAppProductType>,
        inAppPurchases: List<InAppPurchase>
    ) {
        val updatedPurchases = ArrayList<Purchase>()
        for (inAppPurchase in inAppPurchases) {
            val type = productTypes[inAppPurchase.productId]
            val productId = inAppPurchase.productId
            // Products missing from productTypes are reported and skipped, so one unknown product
            // does not stop the rest of the batch.
            if (type == null) {
                ErrorReporter.recordException(BillingException("Ignore purchase because product is not found: '$productId'"))
                continue
            }
            val existingPurchase = queryPurchase(productId, inAppPurchase.purchaseToken, type)
            val purchase = createPurchase(
                inAppPurchase,
                preferences.getDeveloperPayload(inAppPurchase.productId),
                existingPurchase
            )
            if (existingPurchase == null) {
                val id = purchaseDao.get().insert(purchase)
                updatedPurchases.add(purchase.copy(rowId = id))
            } else if (purchase != existingPurchase) {
                purchaseDao.get().update(purchase)
                updatedPurchases.add(purchase)
            }
        }
        // Events go out only after every write succeeded; if a DAO call throws mid-loop, the
        // earlier rows stay written but no event is emitted for them.
        for (purchase in updatedPurchases) {
            emitPurchaseUpdate(purchase)
        }
    }

    private suspend fun queryPurchase(
        productId: String,
        token: String,
        purchaseType: InAppProductType?
    ): Purchase? {
        if (purchaseType == null) {
            return null
        }
        // Consumables can have several rows per product, so they are matched by token as well;
        // other types are treated as one row per product id.
        return if (purchaseType == InAppProductType.Consumable) {
            purchaseDao.get().findByProductAndToken(productId, token)
        } else {
            purchaseDao.get().findByProductId(productId)
        }
    }

    /**
     * The import alias makes this call the imported function, since an unqualified
     * refreshPurchases here would resolve to this member and recurse.
     */
    override suspend fun refreshPurchases(products: List<InAppProduct>) = refreshPurchasesFromStore(products)

    /**
     * This goes through getAllPurchases and so takes the mutex, which rules out calling it while
     * the lock is held.
     */
    override suspend fun hasPurchases(): Boolean = getAllPurchases().isNotEmpty()
}
