/*
 * Sends one heartbeat to the server and reports whether it went through. It takes the reporting id
 * from config and the advertising id encoded under the compliance settings, and adds signature
 * query parameters. The call runs through the shared HTTP client with two-day caching and up to
 * two retries. A network failure ends as false, and the nested retry listener logs each failed
 * attempt that will be retried.
 */
package factory.session

import app.device.EnvironmentInfo
import app.lazy.LogUtils
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.networking.CommonQueryParamsProvider
import com.ixtenix.felis.core.networking.client.FelisHttpClient
import com.ixtenix.felis.core.networking.client.NetworkRequest2.NetworkException
import com.ixtenix.felis.core.networking.client.RequestConfig.RetryListener
import com.ixtenix.felis.core.networking.client.RequestConfigBuilder
import injection.toErrorMessage
import org.slf4j.MarkerFactory
import requests.CacheOptions
import requests.CacheOptionsBuilder
import requests.execute
import dagger.Lazy
import app.signature.SignatureMagic.HeartbeatSignatureMagic
import app.util.copyAsStrings

internal class HeartbeatRequest(
    private val api: Lazy<HeartbeatApi>,
    private val config: Config,
    private val compliance: Compliance,
    private val commonQueryParamsProvider: CommonQueryParamsProvider,
    private val environmentInfo: EnvironmentInfo,
    private val httpClient: FelisHttpClient
) {

    // Network failures of the call itself are logged and give false
    suspend fun sendRequest(): Boolean {
        LogUtils.getLogger().debug(MarkerFactory.getMarker("Heartbeat"), "Calling heartbeat API")

        // Null when config has no analytics section, and Retrofit then leaves rId out of the
        // query.
        val reportingId = config.getAnalytics()?.reportingId
        val environment = environmentInfo.getEncodedAdvertisingId(compliance)

        val signatureParams = commonQueryParamsProvider.generateSignatureParams(HeartbeatSignatureMagic)
        // The signature parameters become strings because the query map takes only string values.
        val extras = signatureParams.copyAsStrings()

        return try {
            api.get().sendHeartbeatEvent(reportingId, environment, extras)
                .execute(httpClient, Unit::class.java) {
                    // Each call builds fresh cache and request configs from the shared lambdas, so
                    // a change to those lambdas reaches every heartbeat.
                    val cacheOptionsBuilder = CacheOptionsBuilder()
                    heartbeatCacheOptionsLambda(cacheOptionsBuilder)
                    cacheOptions = CacheOptions(cacheOptionsBuilder.duration, false)
                    val requestConfigBuilder = RequestConfigBuilder()
                    requestConfigLambda(requestConfigBuilder)
                    requestConfig = requestConfigBuilder.build()
                }

            LogUtils.getLogger().debug(MarkerFactory.getMarker("Heartbeat"), "Calling heartbeat API: SUCCESS")
            true
        } catch (e: NetworkException) {
            LogUtils.getLogger().debug(MarkerFactory.getMarker("Heartbeat"), "Calling heartbeat API: FAILURE")
            false
        }
    }

    class HeartbeatErrorLogger : RetryListener {
        /**
         * Runs before each retry with the attempt number and the error that caused it, and only
         * the error text is logged.
         */
        override fun onRetry(attempt: Int, e: NetworkException) {
            LogUtils.getLogger().debug(
                MarkerFactory.getMarker("Heartbeat"),
                "Calling heartbeat API: FAILURE, will retry ${e.toErrorMessage()}"
            )
        }
    }
}
