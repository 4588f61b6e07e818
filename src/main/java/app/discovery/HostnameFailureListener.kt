/*
 * Passes each retry to the optional error reporter with the retry count, the executor's current
 * hostname and the failure; without a reporter it does nothing.
 */
package app.discovery

import com.ixtenix.felis.core.networking.client.NetworkRequest2
import com.ixtenix.felis.core.networking.client.RequestConfig

class HostnameFailureListener(
    private val listener: ((Int, String, Exception) -> Unit)?,
    private val executor: HostnamePriorityListExecutor
) : RequestConfig.RetryListener {
    override fun onRetry(retryCount: Int, e: NetworkRequest2.NetworkException) {
        listener?.invoke(retryCount, executor.current, e)
    }
}
