/*
 * Delivers purchase notifications to registered listeners and holds them back while a purchase
 * result is awaited. Callers enqueue Runnables through addToQueue, either directly or via post and
 * the notify methods. Each enqueue launches a coroutine that sends the Runnable to an unbounded
 * channel and then drains the channel under a mutex, but only while pendingProductId is null.
 * setPendingProduct marks a product as awaited, and clearPendingPurchase releases it and drains
 * whatever was queued meanwhile. A result for the pending product itself skips the queue and runs
 * at once on the scope.
 */
package billing.core

import app.billing.PurchaseImpl
import app.billing.mapping.toProduct
import app.lazy.LogUtils
import app.util.forEachSynchronized
import billing2.PurchaseUpdate
import com.ixtenix.felis.billing.core.database.Purchase
import com.ixtenix.felis.billing.core.domain.InAppProductDetails
import com.ixtenix.felis.billing.api.Billing
import com.ixtenix.felis.billing.api.InAppProduct
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PurchaseNotifier(private val scope: CoroutineScope) {
    // Product id of the purchase awaiting a result; queued notifications are held back while it is set.
    var pendingProductId: String? = null
    /**
     * Makes draining exclusive, so queued tasks run one at a time and never overlap.
     */
    private val mutex: Mutex = Mutex()
    /**
     * Unbounded, so send never suspends and the queue is never dropped.
     */
    private val taskQueue: Channel<Runnable> = Channel(Channel.UNLIMITED)
    /**
     * Guards pendingProductId; the mutex only guards draining.
     */
    val lock = Any()

    val listeners = ArrayList<Billing.ProductsListener>()
    /**
     * Mutated and iterated through addSynchronized and forEachSynchronized.
     */
    val purchaseListeners = ArrayList<Billing.PurchaseListener>()

    fun addToQueue(runnable: Runnable) {
        this.scope.launch {
            this@PurchaseNotifier.taskQueue.send(runnable)
            this@PurchaseNotifier.checkQueue()
        }
    }

    private suspend fun checkQueue() {
        this.mutex.withLock {
            synchronized(this.lock) {
                // While a product is pending, queued tasks stay in the channel; a later
                // clearPendingPurchase launches the drain that runs them.
                if (pendingProductId != null) {
                    return
                }
            }
            while (true) {
                val tryReceive = this.taskQueue.tryReceive()
                // tryReceive does not suspend, so the loop ends and releases the mutex as soon as
                // the channel is empty.
                val value = tryReceive.getOrNull() ?: return
                value.run()
            }
        }
    }

    fun clearPendingPurchase(productId: String?) {
        synchronized(this.lock) {
            // A null id clears unconditionally. A non-matching id leaves the pending product set,
            // and the drain launched below then returns without running anything.
            if (productId == null || pendingProductId == productId) {
                pendingProductId = null
            }
        }
        this.scope.launch {
            this@PurchaseNotifier.checkQueue()
        }
    }

    fun notifyPurchaseCompleted(productId: String?, runnable: Runnable) {
        val pending = synchronized(this.lock) {
            pendingProductId
        }
        // When both are null, nothing is pending and the runnable runs at once. For example, if
        // "a" is pending, a result for "a" runs now, but one for "b" waits in the queue.
        if (productId == pending) {
            this.scope.launch {
                runnable.run()
            }
        } else {
            addToQueue(runnable)
        }
    }

    fun notifyPurchase(product: InAppProduct, purchase: PurchaseImpl) {
        addToQueue(PurchaseDispatchTask(this, product, purchase))
    }

    /** Runs the block in turn with the other queued notifications. */
    fun post(block: () -> Unit) {
        addToQueue(Runnable(block))
    }

    /** Runs the block at once when it is the pending product's result, otherwise queued. */
    fun postForProduct(productId: String?, block: () -> Unit) {
        notifyPurchaseCompleted(productId, Runnable(block))
    }

    /** Marks the product whose purchase awaits a result; null releases the held-back queue. */
    fun setPendingProduct(productId: String?) {
        if (productId == null) {
            clearPendingPurchase(null)
        } else {
            synchronized(lock) { pendingProductId = productId }
        }
    }

    fun notifyBuyPending(product: InAppProduct, purchase: PurchaseImpl) {
        notifyPurchaseCompleted(product.id, DispatchPurchaseTask(this, product, purchase, false))
    }

    /** The purchase succeeded, then it is confirmed with the store details it was bought at. */
    fun notifyBuyCompleted(details: InAppProductDetails, purchase: PurchaseImpl, entity: Purchase) {
        // Each listener receives both updates before the next listener is called, and the
        // confirmed update carries the product built from the stored entity.
        notifyPurchaseCompleted(details.id, Runnable {
            purchaseListeners.forEachSynchronized<Billing.PurchaseListener> {
                it.onPurchaseResult(PurchaseUpdate.PurchaseSucceeded(details, purchase))
                it.onPurchaseResult(PurchaseUpdate.PurchaseConfirmed(details.toProduct(entity), purchase))
            }
        })
    }

    fun notifyPurchaseExpired(product: InAppProduct, purchase: PurchaseImpl) {
        post { purchaseListeners.forEachSynchronized<Billing.PurchaseListener> { it.onPurchaseResult(PurchaseUpdate.PurchaseCancelled(product)) } }
    }

    fun notifyPurchaseVerificationState(product: InAppProduct, purchase: PurchaseImpl) {
        post { purchaseListeners.forEachSynchronized(InAppPurchaseAction(product, purchase)) }
    }

    fun notifyConfirmationFailed(product: InAppProduct, purchase: PurchaseImpl, retry: Boolean) {
        // Only logs the failure; no listener is notified.
        LogUtils.getLogger().warn(BillingMarkers.billingMarker, "Confirmation of {} failed (retry: {})", product.id, retry)
    }

    fun notifyVerificationFailed(details: InAppProductDetails, purchase: PurchaseImpl, retry: Boolean) {
        LogUtils.getLogger().warn(BillingMarkers.billingMarker, "Verification of {} failed (retry: {})", details.id, retry)
    }
}
