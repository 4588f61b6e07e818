/*
 * Holds the dependencies that downloadConfig reads and defines the error callback it passes to the
 * retry executor. The Lazy fields are only resolved when get() is called. ErrorReporter logs every
 * failed attempt. While the network is available, it also sends two analytics events: a summary
 * keyed by host and error message, and a details event carrying the HTTP error body and headers
 * when one exists.
 */
package app.config2

import analytics3.BaseAnalytics
import app.config3.ConfigRoot
import app.device.EnvironmentInfo
import app.discovery.HostnameSelector
import app.lazy.LogUtils
import com.ixtenix.felis.core.networking.client.NetworkRequest2
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import analytics4.AnalyticsEvent
import injection.toErrorMessage
import kotlinx.coroutines.CoroutineDispatcher
import org.slf4j.MarkerFactory
import retrofit2.HttpException
import dagger.Lazy

class RemoteConfigNetworkClient(
    internal val api: Lazy<TalkingFriendsApi>,
    internal val serviceDiscovery: Lazy<HostnameSelector>,
    internal val connectivityObserver: ConnectivityObserver,
    internal val configQueryParams: Lazy<RemoteConfigQueryParams>,
    internal val postBody: Lazy<RemoteConfigPostBody>,
    internal val analytics: Lazy<BaseAnalytics>,
    internal val environmentInfo: EnvironmentInfo,
    internal val networkDispatcher: CoroutineDispatcher
) {

    /**
     * Inner so it can read the client's connectivityObserver, analytics and environmentInfo.
     * requestInfo's timestamp becomes the summary event's elapsedTime, or null when there is no
     * requestInfo.
     */
    inner class ErrorReporter(
        private val requestInfo: ConfigRoot?
    ) : Function3<Int, String, Exception, Unit> {

        override fun invoke(retry: Int, hostnameProvider: String, e: Exception) {
            val logger = LogUtils.getLogger()
            logger.error(MarkerFactory.getMarker("RemoteConfig"), "Exception while downloading config")
            // Failures while offline are only logged, with no analytics events.
            if (connectivityObserver.isNetworkAvailable()) {
                val eventTracker = analytics.get()
                // For host h and error message m the key is "h:m", and the same key is sent in
                // both events.
                val originKey = "$hostnameProvider:${e.toErrorMessage()}"
                eventTracker.logEventIfActive(
                    AnalyticsEvent(
                        groupId = "remote-config",
                        eventId = "request-download-error",
                        elapsedTime = requestInfo?.timeStamp,
                        alwaysEnabled = true,
                        param1 = environmentInfo.sdkVersion,
                        param2 = originKey,
                        immediate = true
                    )
                )

                // Unwrap the client's wrapper to reach the HTTP failure and report its body and headers
                var cause: Throwable? = e
                // Only one layer is unwrapped. If the wrapped cause is not an HttpException,
                // errorDetails stays null.
                if (cause is NetworkRequest2.NetworkException) {
                    cause = cause.cause
                }
                var errorDetails: String? = null
                if (cause is HttpException) {
                    val response = cause.response()
                    if (response != null) {
                        val headers = response.raw().headers.toString()
                        // The result reads as "body (headers)". A null error body gives the text
                        // "null" in place of the body.
                        errorDetails = "${response.errorBody()?.string()} ($headers)"
                    }
                }
                // This event is sent even when errorDetails is null, with no data attached.
                eventTracker.logEventIfActive(
                    AnalyticsEvent(
                        groupId = "remote-config-error",
                        eventId = "request-download-error-details",
                        data = errorDetails,
                        param1 = environmentInfo.sdkVersion,
                        param2 = originKey,
                        immediate = true
                    )
                )
            }
        }
    }
}
