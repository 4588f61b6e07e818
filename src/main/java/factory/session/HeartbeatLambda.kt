/*
 * Shared builder settings for heartbeat requests: responses cached for two days, and at most two
 * retries.
 */
package factory.session

import com.ixtenix.felis.core.networking.client.RequestConfigBuilder
import kotlin.time.Duration.Companion.days
import requests.CacheOptionsBuilder

internal val heartbeatCacheOptionsLambda: CacheOptionsBuilder.() -> Unit = {
    duration = 2.days
}

internal val requestConfigLambda: RequestConfigBuilder.() -> Unit = {
    withMaxRetry(2)
}
