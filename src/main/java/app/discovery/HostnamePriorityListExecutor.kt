/*
 * Runs a call against an ordered hostname list through executeWithRetry, allowing two attempts per
 * host, then stores and returns the host that answered along with its result. The executor and
 * HplTask share one index: each attempt advances it, current and the final selection divide it by
 * two to find the host, and tryWithBackoff resets it to -1. Because the index is shared,
 * overlapping calls on one executor would move each other's host choice.
 */
package app.discovery

import lifecycle.LifecycleHolder
import com.ixtenix.felis.core.networking.CommonQueryParamsProvider
import com.ixtenix.felis.core.networking.client.FelisHttpClient
import com.ixtenix.felis.core.networking.client.NetworkRequest2
import com.ixtenix.felis.core.networking.client.RequestConfigBuilder
import com.ixtenix.felis.core.networking.client.executeWithRetry
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import java.io.IOException
import retrofit2.HttpException
import response.ResponseData

class HostnamePriorityListExecutor(
    private val applicationState: LifecycleHolder,
    val hostNames: List<String>,
    private val onBaseUrlSelected: (String) -> Unit
) {
    private var index = -1

    internal val current: String
        get() = hostNames[index / 2]

    suspend fun tryWithBackoff(
        connectivityObserver: ConnectivityObserver,
        errorReporter: ((Int, String, Exception) -> Unit)?,
        call: suspend (baseUrl: String) -> String
    ): Pair<String, String> {
        index = -1
        // every hostname gets two attempts
        val requestConfig = RequestConfigBuilder().apply {
            retriesEnabled = true
            maxAttempts = 2 * hostNames.size
            retryListener = HostnameFailureListener(errorReporter, this@HostnamePriorityListExecutor)
        }.build()

        val data = executeWithRetry(
            HplTask(call),
            applicationState,
            connectivityObserver,
            requestConfig,
            true
        )
        // The index still points at the attempt that succeeded, so index / 2 is the host that
        // answered; success on attempt 3 selects hostNames[1].
        val baseUrl = hostNames[index / 2]
        onBaseUrlSelected(baseUrl)

        return Pair(
            baseUrl,
            requireNotNull(data.data) { "Required value was null." }
        )
    }

    inner class HplTask(private val call: suspend (baseUrl: String) -> String) : NetworkRequest2 {
        /**
         * The index is incremented before it is read, so attempts 0 and 1 use hostNames[0],
         * attempts 2 and 3 use hostNames[1], and so on; with maxAttempts at twice the list size,
         * the last attempt reaches the last host.
         */
        private val hostname get() = hostNames[(++index / 2)]

        override suspend fun execute(): ResponseData {
            // Each of these failure types is wrapped as NetworkException so the retry loop counts
            // it as a failed attempt.
            return try {
                ResponseData(call(hostname), 0L)
            } catch (e: IOException) {
                throw NetworkRequest2.NetworkException(e)
            } catch (e: HttpException) {
                throw NetworkRequest2.NetworkException(e.code(), "Bad request (${e.message()})")
            } catch (e: FelisHttpClient.HttpClientException) {
                throw NetworkRequest2.NetworkException(e)
            }
        }

        override fun buildUrl(commonQueryParamsProvider: CommonQueryParamsProvider): String = "HplTask"
    }
}
