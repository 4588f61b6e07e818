/*
 * Refreshes purchases from the billing service. Locally stored non-consumed purchases go to a
 * callback-based data source. Its result is written back, and then expired entries are deleted,
 * all under the mutex. The duration and outcome of each attempt are sent to analytics.
 */
package app.billing2

import android.os.SystemClock
import com.ixtenix.felis.billing.api.InAppProduct
import app.billing.InAppPurchase
import app.lazy.LogUtils
import billing.core.BillingCallback
import iap.events.IapRequestEvent
import app.activityref.ContinuationCallback
import app.billing.mapping.toInAppPurchase as mapToInAppPurchase
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.resumeWithException

internal suspend fun PurchaseManager.refreshPurchases(products: List<InAppProduct>) {

    // If a refresh is already in progress, this call returns at once instead of waiting.
    if (!connecting.compareAndSet(false, true)) return

    try {
        mutex.withLock {
            val logger = LogUtils.getLogger()
            val startTime = SystemClock.elapsedRealtime()

            try {
                val updatedPurchases = serviceConnection.runSuspend {
                    val currentPurchases =
                        getNonConsumedPurchasesInternal(products).values.toList()

                    // Turns the callback-based data source into a suspending call that waits until
                    // the continuation is resumed.
                    suspendCancellableCoroutine<List<InAppPurchase>> { continuation ->

                        try {
                            purchasesDataSource(
                                currentPurchases.map { it.mapToInAppPurchase() },
                                ContinuationCallback(continuation)
                            )
                        } catch (t: Throwable) {
                            // A synchronous throw resumes the continuation with that error, so the
                            // caller is not left suspended.
                            continuation.resumeWithException(t)
                        }
                    }
                }

                val productTypes = products.associate { it.id to it.type }
                updatePurchases(productTypes, updatedPurchases)
                removeExpiredPurchases(productTypes, updatedPurchases)

                analytics.logEventIfActive(
                    IapRequestEvent(SystemClock.elapsedRealtime() - startTime, true, null, 1)
                )

            } catch (e: Exception) {
                // A CallbackException skips the failure event but is still rethrown.
                if (e !is BillingCallback.CallbackException) {
                    analytics.logEventIfActive(
                        IapRequestEvent(SystemClock.elapsedRealtime() - startTime, false, e.message, 1)
                    )
                }
                throw e
            }
        }
    } finally {
        // Cleared in finally so that a failed refresh does not block later ones.
        connecting.set(false)
    }
}
