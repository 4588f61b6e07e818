/*
 * Downloads the remote config body as a string on the network dispatcher. Hosts come from the
 * hostname selector's executor, and each failed attempt goes to ErrorReporter. Each attempt logs
 * the refresh reason, reports a request-start event, then posts the query and body to the chosen
 * host.
 */
package app.config2

import app.config3.ConfigRoot
import app.config3.PendingRefreshReason
import app.lazy.LogUtils
import analytics4.AnalyticsEvent
import kotlinx.coroutines.withContext
import org.slf4j.MarkerFactory
import retrofit2.HttpException

internal suspend fun RemoteConfigNetworkClient.downloadConfig(
    timeStamp: Long,
    requestInfo: ConfigRoot?,
    configEntry: PendingRefreshReason?
): Pair<String, String> = withContext(networkDispatcher) {
    // The block runs once per attempt with the chosen hostname, so query params and the post body
    // are rebuilt from the timestamp and refresh reason for every host tried.
    serviceDiscovery.get().createExecutor(requestInfo?.serviceUrls).tryWithBackoff(
        connectivityObserver,
        ErrorReporter(requestInfo)
    ) { hostname ->

        val queryParams = configQueryParams.get().generateParams(timeStamp, configEntry)
        val postBodyData = postBody.get().generateBody()

        val logger = LogUtils.getLogger()
        logger.info(MarkerFactory.getMarker("RemoteConfig"), "Request with: ${configEntry ?: "none"}")
        analytics.get().logEventIfActive(
            AnalyticsEvent(
                groupId = "remote-config",
                eventId = "request-start",
                elapsedTime = requestInfo?.timeStamp,
                param1 = environmentInfo.sdkVersion,
                param2 = hostname
            )
        )

        val response = api.get().postTalkingFriends(hostname, queryParams, postBodyData)
        if (!response.isSuccessful) {
            // Throwing HttpException rather than returning lets ErrorReporter find it and report
            // the error body and response headers.
            throw HttpException(response)
        }
        // A successful status with no body is treated as a failed attempt too.
        val body = response.body() ?: throw HttpException(response)
        LogUtils.getLogger().debug(MarkerFactory.getMarker("RemoteConfig"), "Config downloaded")
        body.string()
    }
}
