package com.ixtenix.felis.core.networking.client

class RequestConfigBuilder {
    var retriesEnabled = false
    var waitForNetwork = false
    var retryListener: RequestConfig.RetryListener? = null
    /**
     * Applies only once retriesEnabled is set, which is false by default.
     */
    var maxAttempts = 10

    /**
     * Turns retries on: the first try and at most maxRetry more.
     */
    fun withMaxRetry(maxRetry: Int) {
        retriesEnabled = true
        maxAttempts = maxRetry + 1
    }

    fun build(): RequestConfig {
        return RequestConfig(retriesEnabled, maxAttempts, waitForNetwork, retryListener)
    }
}
