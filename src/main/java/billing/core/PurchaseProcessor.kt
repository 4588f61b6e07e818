/*
 * Moves stored in-app purchases through their processor states, reporting each step to a
 * PurchaseNotifier and queuing background confirmation and verification work. processPurchase is
 * the entry point: it loads the product, branches on processorState, reports the verification
 * state, then launches verification scheduling in scope. Four row-id lists, each guarded by
 * synchronizing on the list itself, keep a notification or enqueue from repeating for the same
 * purchase; initPurchase seeds two of them from stored state. The background workers call back
 * into verifyPurchase and verifyAndRecordPurchase, which run store calls through serviceConnection
 * and turn errors into WorkerException or failure notices.
 */
package billing.core

import android.content.Context
import app.billing.db.ProcessorState
import app.billing.db.VerificationState
import app.billing2.ProductRepository
import app.billing2.PurchaseRepository
import app.config3.PendingRefreshReason
import app.billing.mapping.toApiPurchase as mapToInAppPurchase
import app.util.addSynchronized
import app.util.waitUntilAvailable
import app.util.removeSynchronized
import com.ixtenix.felis.billing.api.InAppProduct
import com.ixtenix.felis.billing.api.InAppProduct.InAppProductType
import com.ixtenix.felis.billing.api.InAppProductImpl
import com.ixtenix.felis.billing.api.Purchase.PurchaseVerificationData
import com.ixtenix.felis.billing.core.database.Purchase
import com.ixtenix.felis.billing.core.domain.InAppProductDetails
import com.ixtenix.felis.billing.core.repository.HistoryRepository
import com.ixtenix.felis.billing.core.worker.BackgroundWorker
import com.ixtenix.felis.billing.core.worker.ConfirmationBackgroundWorker
import com.ixtenix.felis.billing.core.worker.VerificationBackgroundWorker
import com.ixtenix.felis.core.config.Config
import injection.JsonSerializer
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.billing.mapping.toInAppPurchase
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resumeWithException
import app.activityref.ContinuationCallback

class PurchaseProcessor(
    private val context: Context,
    private val config: Config,
    private val productRepository: ProductRepository,
    internal val purchaseRepository: PurchaseRepository,
    private val historyRepository: HistoryRepository,
    private val purchaseNotifier: PurchaseNotifier,
    private val jsonParser: JsonSerializer,
    private val serviceConnection: ServiceConnection,
    val scope: CoroutineScope
) {

    var initialized: Boolean = false

    lateinit var purchaseConfirmationProvider: PurchaseConfirmationProvider

    lateinit var purchaseVerificationProvider: PurchaseVerificationProvider

    var job: Job? = null

    /**
     * Row ids already queued for verification; nothing here removes an id, so a row is queued at
     * most once per processor instance.
     */
    private val verificationScheduledIds = arrayListOf<Long>()

    /**
     * Row ids with a confirmation in progress; an id is released only when verifyPurchase
     * succeeds, finds the row gone or is cancelled, so a plain failure keeps the row from being
     * queued again.
     */
    private val confirmationIds = arrayListOf<Long>()

    /**
     * Row ids already reported as pending, so repeated updates for one row notify once.
     */
    private val pendingBuyIds = arrayListOf<Long>()

    /**
     * Row ids already reported as completed, with the same once-only purpose as pendingBuyIds.
     */
    private val completedBuyIds = arrayListOf<Long>()

    internal val purchases = arrayListOf<Purchase>()

    /**
     * Marks purchases already stored as BuyPending or BuyCompleted as reported, so loading them
     * again does not repeat the notice; other states are ignored.
     */
    internal fun initPurchase(purchase: Purchase) {
        if (purchase.processorState == ProcessorState.BuyPending) {
            synchronized(pendingBuyIds) {
                pendingBuyIds.add(purchase.rowId)
            }
        } else if (purchase.processorState == ProcessorState.BuyCompleted) {
            completedBuyIds.addSynchronized(purchase.rowId)
        }
    }

    internal suspend fun processPurchase(purchase: Purchase) {
        // The product may be null; each branch and the two calls below check for that themselves.
        val product = productRepository.getProduct(purchase.productId)
        when (purchase.processorState) {
            ProcessorState.BuyPending -> onBuyPending(purchase, product)
            ProcessorState.BuyCompleted -> onBuyCompleted(purchase)
            ProcessorState.ConfirmedByConsumer -> onConfirmedByConsumer(purchase, product)
            ProcessorState.ConfirmedOnStore -> onConfirmedOnStore(purchase, product)
            // Both background jobs are cancelled whatever the product, but only subscriptions and
            // non-consumables get an expiry notice; a consumable expires silently.
            ProcessorState.Expired -> {
                ConfirmationBackgroundWorker.cancelConfirmation(context, purchase)
                VerificationBackgroundWorker.cancelVerification(context, purchase)
                if (product != null
                    && (product.type == InAppProductType.Subscription
                            || product.type == InAppProductType.NonConsumable)
                ) {
                    purchaseNotifier.notifyPurchaseExpired(
                        product,
                        purchase.mapToInAppPurchase()
                    )
                }
            }
        }
        // Called for every state; its own guard skips expired, unverified or already notified
        // purchases.
        notifyPurchaseVerificationState(purchase, product)
        // Launched rather than awaited because scheduling may wait in waitUntilAvailable(config),
        // and processPurchase should not block on that.
        scope.launch {
            schedulePurchaseVerification(purchase, product)
        }
    }

    private suspend fun schedulePurchaseVerification(
        purchase: Purchase,
        product: InAppProduct?
    ) {
        // Example of the guard below: a consumable in Verified state returns, while a subscription
        // in Verified state goes on to be queued again.
        if (product == null) {
            return
        }
        // Only subscriptions get verified again once they left the unverified state
        if (purchase.processorState == ProcessorState.Expired
            || purchase.processorState == ProcessorState.BuyPending
            || (product.type != InAppProductType.Subscription
                    && purchase.verificationState != VerificationState.Unverified)
        ) {
            return
        }
        val productDetails = productRepository.getProductDetails(purchase.productId) ?: return
        // Check and add happen under one lock so two concurrent calls for the same row cannot both
        // queue it; the id is recorded before the wait below, so a cancelled wait still leaves it
        // marked.
        synchronized(verificationScheduledIds) {
            if (verificationScheduledIds.contains(purchase.rowId)) {
                return
            }
            verificationScheduledIds.add(purchase.rowId)
        }
        waitUntilAvailable(config)
        VerificationBackgroundWorker.enqueueVerification(
            context,
            jsonParser,
            productDetails,
            purchase,
            false
        )
    }

    /**
     * Runs confirmPurchase through serviceConnection, then releases the row from confirmationIds
     * and notifies the consumer; the worker's runAttemptCount only decides whether a failure
     * notice is flagged as a retry.
     */
    @Throws(BackgroundWorker.WorkerException::class)
    suspend fun verifyPurchase(
        purchase: Purchase,
        product: InAppProductImpl,
        runAttemptCount: Int
    ) {
        try {
            serviceConnection.runSuspend {
                confirmPurchase(
                    product,
                    purchase
                )
            }
            // When the passed copy is not yet ConfirmedOnStore, the row is looked up in that state
            // in the repository; otherwise the confirmed-on-store handling runs directly.
            if (purchase.processorState != ProcessorState.ConfirmedOnStore) {
                purchaseRepository.getPurchaseByState(
                    purchase.rowId,
                    ProcessorState.ConfirmedOnStore
                )
            } else {
                onConfirmedOnStore(purchase, product)
            }
            confirmationIds.removeSynchronized(purchase.rowId)
            purchaseNotifier.notifyPurchase(product, purchase.mapToInAppPurchase())
        } catch (purchaseNotFoundException: PurchaseRepository.PurchaseNotFoundException) {
            confirmationIds.removeSynchronized(purchase.rowId)
            throw BackgroundWorker.WorkerException(
                "Purchase does not exists anymore",
                purchaseNotFoundException
            )
        } catch (exception: Exception) {
            // runAttemptCount > 0 marks a retry, so the first attempt reports false; the exception
            // is rethrown in both branches so the worker sees the failure.
            if (exception !is CancellationException) {
                purchaseNotifier.notifyConfirmationFailed(
                    product,
                    purchase.mapToInAppPurchase(),
                    runAttemptCount > 0
                )
            } else {
                // If coroutine is canceled, allow it to be reiterated in next run
                confirmationIds.removeSynchronized(purchase.rowId)
            }
            throw exception
        }
    }

    suspend fun notifyPurchaseVerificationState(
        purchase: Purchase,
        product: InAppProduct?
    ) {
        // Only purchases whose verification result has not yet reached the consumer pass this
        // guard.
        if (product == null
            || purchase.processorState == ProcessorState.Expired
            || purchase.verificationState == VerificationState.Unverified
            || purchase.verificationState == VerificationState.ConsumerNotified
        ) {
            return
        }

        purchaseNotifier.notifyPurchaseVerificationState(
            product,
            purchase.mapToInAppPurchase()
        )

        // Recording ConsumerNotified makes later passes stop at the guard above; if the write
        // fails the error is swallowed and the consumer may be notified again next time.
        try {
            purchaseRepository.updatePurchaseState(
                purchase.rowId,
                VerificationState.ConsumerNotified
            )
        } catch (exception: Throwable) {
            // Do nothing
        }
    }

    /**
     * The row is marked completed only after the notice went out with product details found, so
     * missing details or a thrown error leave it eligible on the next update; the pending purchase
     * for the product id is cleared in every case that is not a duplicate.
     */
    suspend fun onBuyCompleted(
        purchase: Purchase
    ) {
        synchronized(completedBuyIds) {
            if (completedBuyIds.contains(purchase.rowId)) {
                return
            }
        }

        try {
            val productDetails = productRepository.getProductDetails(purchase.productId)
            if (productDetails != null) {
                purchaseNotifier.notifyBuyCompleted(
                    productDetails,
                    purchase.mapToInAppPurchase(),
                    purchase
                )
                completedBuyIds.addSynchronized(purchase.rowId)
            }
        } catch (exception: Throwable) {
            // Do nothing
        }
        purchaseNotifier.clearPendingPurchase(purchase.productId)
    }

    /**
     * The row is marked pending only when a product was found and notified; the pending purchase
     * for the product id is cleared either way unless the row was already reported.
     */
    fun onBuyPending(purchase: Purchase, product: InAppProduct?) {
        synchronized(pendingBuyIds) {
            if (pendingBuyIds.contains(purchase.rowId)) {
                return
            }
        }
        if (product != null) {
            purchaseNotifier.notifyBuyPending(
                product,
                purchase.mapToInAppPurchase()
            )
            pendingBuyIds.addSynchronized(purchase.rowId)
        }
        purchaseNotifier.clearPendingPurchase(purchase.productId)
    }

    fun onConfirmedByConsumer(
        purchase: Purchase,
        product: InAppProduct?
    ) {
        // The id is recorded before the null product check, so a purchase without a known product
        // is marked and is not queued later.
        synchronized(confirmationIds) {
            if (confirmationIds.contains(purchase.rowId)) {
                return
            }
            confirmationIds.add(purchase.rowId)
        }
        product ?: return
        ConfirmationBackgroundWorker.enqueueConfirmation(
            context = context,
            jsonParser = jsonParser,
            purchase = purchase,
            product = product
        )
    }

    suspend fun onConfirmedOnStore(
        purchase: Purchase,
        product: InAppProduct?
    ) {
        // Only a consumable whose verification state is already ConsumerNotified leads to a
        // repository lookup; any error from it is ignored.
        product ?: return
        try {
            if (product.type == InAppProductType.Consumable) {
                if (purchase.verificationState == VerificationState.ConsumerNotified) {
                    purchaseRepository.getPurchaseById(purchase.rowId)
                }
            }
        } catch (exception: Throwable) {
            // Do nothing
        }
    }

    /**
     * Fetches fresh verification data from the store and writes only when there was no previous
     * data or its isValid changed; for example previous true and new true returns the data with no
     * writes at all.
     */
    suspend fun verifyAndRecordPurchase(
        productDetails: InAppProductDetails,
        purchase: Purchase,
        isRestore: Boolean,
        runAttemptCount: Int
    ): PurchaseVerificationData {
        return try {
            val purchaseVerificationData =
                serviceConnection.runSuspend<PurchaseVerificationData> {
                    provideVerificationData(
                        purchase,
                        productDetails,
                        isRestore
                    )
                }
            val previousPurchaseVerificationData = purchase.verificationData

            if (previousPurchaseVerificationData == null
                    || previousPurchaseVerificationData.isValid != purchaseVerificationData.isValid
            ) {
                // A restore does not store the result and refreshes config only when valid, while
                // a normal verification always stores it as Verified and refreshes.
                if (!isRestore) {
                    purchaseRepository.verifyPurchase(
                        purchase.rowId,
                        VerificationState.Verified,
                        purchaseVerificationData
                    )
                    config.refresh(PendingRefreshReason.IapVerify)
                } else if (purchaseVerificationData.isValid) {
                    config.refresh(PendingRefreshReason.IapVerify)
                }
                // The history record follows the new validity, added when valid and removed when
                // not; history errors are swallowed so they do not fail the verification.
                try {
                    if (purchaseVerificationData.isValid) {
                        historyRepository.addPurchaseHistoryRecord(
                            productDetails,
                            purchase
                        )
                    } else {
                        historyRepository.removePurchaseHistoryRecord(
                            productDetails,
                            purchase
                        )
                    }
                } catch (exception: Throwable) {
                    // Do nothing
                }
            }

            // Returned whether or not anything was written.
            purchaseVerificationData
        } catch (purchaseNotFoundException: PurchaseRepository.PurchaseNotFoundException) {
            throw BackgroundWorker.WorkerException(
                "Purchase does not exists anymore",
                purchaseNotFoundException
            )
        } catch (exception: Exception) {
            // Cancellation is rethrown without a failure notice; other errors notify first,
            // flagged as a retry when runAttemptCount > 0.
            if (exception !is CancellationException) {
                purchaseNotifier.notifyVerificationFailed(
                    productDetails,
                    purchase.mapToInAppPurchase(),
                    runAttemptCount > 0
                )
            }
            throw exception
        }
    }

    /** Set once the first product load started the processing of stored purchases. */
    var started: Boolean = false

    /** Until processing starts, expired updates are kept to be processed then. */
    suspend fun observeConnection() = PurchaseInitializeTask(this).run()

    /** Processes the stored purchases, then every update. */
    suspend fun processPendingPurchases() = startProcessingPurchases()

    /** Asks the store (through the verification provider) for the purchase's verification data. */
    suspend fun provideVerificationData(purchase: Purchase, productDetails: InAppProductDetails, isRestore: Boolean): PurchaseVerificationData =
        suspendCancellableCoroutine { continuation ->
            runCatching {
                // The provider gets a callback wrapping the continuation and resumes it later; if
                // the call itself throws, the continuation is resumed with that exception instead.
                purchaseVerificationProvider(productDetails, purchase.toInAppPurchase(isRestore), purchase.payload, ContinuationCallback(continuation))
            }.onFailure(continuation::resumeWithException)
        }
}
