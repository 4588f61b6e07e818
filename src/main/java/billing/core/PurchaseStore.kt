package billing.core

import billing.cache.CachePool
import app.activityref.ContinuationCallback
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Persists a CachePool and runs suspend blocks, returning each block's result.
 */
interface PurchaseStore {
    fun store(cache: CachePool)

    suspend fun <T> runSuspend(block: suspend () -> T): T

    /** Connects, then suspends until the block reports its result through the callback. */
    suspend fun <T> execute(block: (ResultCallback<T>) -> Unit): T = runSuspend {
        suspendCancellableCoroutine<T> { continuation -> block(ContinuationCallback(continuation)) }
    }
}
