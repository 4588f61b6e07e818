/*
 * Keeps a connection to the billing service through a connection provider and runs suspended work
 * only once that connection is up. store must supply the provider before runSuspend is used.
 * connect then returns at once, waits on an attempt already in progress, or starts a new one by
 * installing a state listener. The listener's callbacks, launched on the shared scope, set the
 * connected flag and resolve the pending deferred, and connect logs the outcome with its duration.
 */
package billing.core

import android.os.SystemClock
import analytics3.BaseAnalytics
import app.lazy.LogUtils
import billing.core.BillingCallback.CallbackException
import billing.cache.CachePool
import iap.events.ServiceConnectionEvent
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ServiceConnectionImpl(
    private val scope: CoroutineScope,
    private val analytics: BaseAnalytics
) : PurchaseStore {

    private lateinit var connectionProvider: CachePool
    private var connected: Boolean = false
    /**
     * Non-null only while an attempt is pending; either callback clears it, so after a failure the
     * next caller starts a fresh attempt.
     */
    private var connectDeferred: CompletableDeferred<Unit>? = null

    private val listener = object : Callback {
        override fun onSuccess() {
            scope.launch {
                LogUtils.getLogger().trace(BillingMarkers.billingMarker, "enterState -> connection established")

                connected = true
                connectDeferred?.complete(Unit)
                connectDeferred = null
            }
        }

        override fun reportError(exception: CallbackException) {
            scope.launch {
                LogUtils.getLogger().error(BillingMarkers.billingMarker, "enterState -> connection failed: ${exception.message}")

                connected = false
                connectDeferred?.completeExceptionally(exception)
                connectDeferred = null
            }
        }
    }

    override fun store(connectionProvider: CachePool) {
        this.connectionProvider = connectionProvider
    }

    override suspend fun <T> runSuspend(function: suspend () -> T): T {
        // Connection and work both run in the scope's context, the same context the listener
        // callbacks are launched in.
        return withContext(scope.coroutineContext) {
            connect()
            function()
        }
    }

    private suspend fun connect() {
        if (connected) return
        // The return inside apply leaves connect itself; await rethrows the CallbackException if
        // the shared attempt fails, and only the caller that started the attempt logs analytics.
        connectDeferred?.apply { await(); return }

        val deferred = CompletableDeferred<Unit>()
        connectDeferred = deferred
        val start = SystemClock.elapsedRealtime()
        connectionProvider.value.setStateListener(listener)

        try {
            // Only a CallbackException is logged as a failed connection; other exceptions, such as
            // cancellation, propagate without an event.
            deferred.await()
        } catch (cause: CallbackException) {
            analytics.logEventIfActive(
                ServiceConnectionEvent(
                    cause.message,
                    SystemClock.elapsedRealtime() - start,
                    connectionResult = false
                )
            )
            throw cause
        }
        analytics.logEventIfActive(
            ServiceConnectionEvent(
                errorCode = null,
                SystemClock.elapsedRealtime() - start,
                connectionResult = true
            )
        )
    }
}
