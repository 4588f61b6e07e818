package app.config2

import analytics4.AnalyticsEvent
import app.config3.ConfigResult
import app.config3.PendingRefreshReason
import app.remoteconfig.errors.RemoteConfigErrorDetails
import app.remoteconfig.errors.RemoteConfigParseError
import com.ixtenix.felis.core.config.RemoteConfigRepositoryImpl
import com.ixtenix.felis.core.networking.client.NetworkRequest2
import kotlinx.coroutines.CoroutineScope
import kotlin.collections.firstOrNull

internal class LoadConfigCoroutine(
    private val repository: RemoteConfigRepositoryImpl
) {

    suspend operator fun invoke(scope: CoroutineScope): Boolean {

        val r = repository
        r.awaitInitialization()

        // 1. Skip the request while the loaded config is still fresh
        if (r.configJson != null) {
            val currentTime = System.currentTimeMillis()
            val cacheEntry = r.cache.metadata
            // One hour after a crash, one day otherwise
            val maxAge = if (cacheEntry.hasCrashed()) {
                3600000L
            } else {
                86400000L
            }
            // Skip only while the last refresh is younger than maxAge and nothing is pending. For
            // example, 30 minutes after a crash, 1,800,000 < 3,600,000, so this returns true.
            if (currentTime - cacheEntry.lastRefreshTime() < maxAge && cacheEntry.pendingRefreshReasons().isEmpty()) {
                return true
            }
        }

        // Need to fetch fresh config
        val refreshReason = r.metadata.pendingRefreshReasons().firstOrNull()
            ?: if (r.metadata.hasCrashed()) PendingRefreshReason.Crash else null

        // Observers see Empty for the whole fetch and parse, until Failure or Success replaces it.
        r.loadState.value = ConfigResult.Empty

        // 2. Request the config; yields the base URL and the response body
        val fetchResult = try {
            r.fetcher.downloadConfig(r.metadata.lastRefreshTime(), r.loadCurrentConfig(), refreshReason)
        } catch (e: NetworkRequest2.NetworkException) {
            r.loadState.value = ConfigResult.Failure(e)
            return false
        }
        val (baseUrl, responseBody) = fetchResult
        // This is taken after the fetch returns, and step 4 stores it as the last refresh time.
        val requestTime = System.currentTimeMillis()

        // 3. Parse the response
        val config = try {
            r.parseResponse(responseBody)
        } catch (e: Exception) {
            r.loadState.value = ConfigResult.Failure(e)
            val analytics = r.analytics.get()
            analytics.logEventIfActive(RemoteConfigParseError("30.4.0", baseUrl, e, r.config?.timeStamp))
            analytics.logEventIfActive(RemoteConfigErrorDetails("30.4.0", baseUrl, e, responseBody))
            return false
        }

        // When the override handles it, this returns true without storing the config or any
        // metadata.
        if (r.handleUidOverride(config)) {
            return true
        }

        // This is assigned before the analytics event so that its data carries the new timestamp.
        r.config = config
        r.configJson = responseBody

        val analytics = r.analytics.get()
        analytics.logEventIfActive(
            AnalyticsEvent(
                groupId = "remote-config",
                eventId = "request-ok",
                data = r.config?.timeStamp?.toString(),
                alwaysEnabled = true,
                param1 = "30.4.0",
                param2 = baseUrl,
                immediate = true,
            )
        )

        // 4. Store the new config and its refresh metadata
        try {
            val cache = r.cache
            cache.metadata.setForceRefresh(false)
            cache.cache.put("remoteConfig", responseBody, true)
            r.metadata.setLastRefreshTime(requestTime)
            r.metadata.setBuildVersion(r.environmentInfo.appVersionCode)
            // Crash comes from hasCrashed, not from the pending list, so only a listed reason is
            // dropped: the one sent.
            if (refreshReason != null && refreshReason != PendingRefreshReason.Crash) {
                r.metadata.updatePendingRefreshReasons { reasons -> reasons.remove(refreshReason) }
            }
        } catch (e: Exception) {
            // A storage failure returns false and publishes Failure, but config and configJson are
            // already replaced.
            r.loadState.value = ConfigResult.Failure(e)
            return false
        }

        r.loadState.value = ConfigResult.Success
        return true
    }
}
