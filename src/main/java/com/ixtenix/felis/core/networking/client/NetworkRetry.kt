/*
 * Runs a NetworkRequest2 off the main thread, with optional retries. Before each attempt it may
 * wait for the lifecycle to resume. Depending on config, it then either suspends until the
 * observer reports a network or fails at once with NetworkUnavailableException. Each
 * NetworkException is reported to the retry listener and is then rethrown or retried after an
 * exponentially growing delay.
 */
package com.ixtenix.felis.core.networking.client

import android.os.Looper
import app.util.awaitResumedOn
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import com.ixtenix.felis.core.networking.connectivity.ListenerUnregisterAction
import com.ixtenix.felis.core.networking.connectivity.NetworkAvailableContinuation
import response.ResponseData
import injection.isClientError
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import lifecycle.LifecycleHolder
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.math.max
import kotlin.math.min

suspend fun executeWithRetry(
    request: NetworkRequest2,
    lifecycleHolder: LifecycleHolder,
    observer: ConnectivityObserver,
    config: RequestConfig,
    waitForNetwork: Boolean
): ResponseData {
    check(!Looper.getMainLooper().isCurrentThread) { "Must be called on a background thread" }

    // Without retries the request runs once, and its exceptions pass straight through.
    if (!config.retriesEnabled) {
        if (!waitForNetwork) {
            awaitResumedOn(lifecycleHolder.lifecycle)
        }
        return request.execute()
    }

    val maxAttempts: Int = config.maxAttempts
    // Waits run 1s, 2s, 4s up to 64s, then stay at 120s; with maxAttempts 3, the waits are 1s and
    // 2s before the final throw.
    var delay: Long = 1000L
    for (attempt in 0 until maxAttempts) {
        // Stops before an attempt once the coroutine's job is no longer active.
        coroutineContext[Job]?.takeIf { !it.isActive }?.let {
            throw CancellationException()
        }

        if (!waitForNetwork) {
            awaitResumedOn(lifecycleHolder.lifecycle)
        }

        if (config.waitForNetwork) {
            if (!observer.isNetworkAvailable()) {
                // Suspends until the listener registered on the observer resumes it; on
                // cancellation, ListenerUnregisterAction is invoked with that same listener.
                suspendCancellableCoroutine { continuation ->
                    val listener = NetworkAvailableContinuation(observer, continuation)
                    continuation.invokeOnCancellation(ListenerUnregisterAction(observer, listener))
                    observer.addListener(listener)
                }
            }
        } else if (!observer.isNetworkAvailable()) {
            // Reported to the listener under the current attempt, but never retried.
            val e = NetworkUnavailableException("Network is unavailable")
            config.retryListener?.onRetry(attempt, e)
            throw e
        }

        try {
            return request.execute()
        } catch (e: NetworkRequest2.NetworkException) {
            config.retryListener?.onRetry(attempt, e)
            // On the last attempt every failure, client errors included, is wrapped with the
            // original as its cause.
            if (attempt == maxAttempts - 1) {
                throw NetworkRequest2.NetworkException(
                    "All retries has failed after $maxAttempts attempts (${e.message})",
                    e
                )
            }
            // Client errors on earlier attempts are rethrown unwrapped, without a delay.
            if (e.isClientError()) {
                throw e
            }
            delay(delay)
            // Exponential backoff, capped at two minutes
            delay = min(max(1L, delay * 2), 120000L)
        }
    }
    // Reached only when maxAttempts is 0 or less, because the last loop pass always returns or
    // throws.
    error("Should never happen")
}
