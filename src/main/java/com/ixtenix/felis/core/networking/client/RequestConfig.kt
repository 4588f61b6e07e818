/*
 * Holds the settings executeWithRetry reads; RetryListener hears of each failed attempt with its
 * zero-based index.
 */
package com.ixtenix.felis.core.networking.client

class RequestConfig(
    val retriesEnabled: Boolean,
    val maxAttempts: Int,
    val waitForNetwork: Boolean,
    val retryListener: RetryListener?
) {
    fun interface RetryListener {
        fun onRetry(attempt: Int, exception: NetworkRequest2.NetworkException)
    }
}
