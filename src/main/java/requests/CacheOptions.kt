package requests

import kotlin.time.Duration

/**
 * How long a response may be served from the cache, whether the cache is used (by default when the
 * duration is positive), and whether only the cache is read.
 */
class CacheOptions(val duration: Duration = Duration.ZERO, val enabled: Boolean = duration.isPositive(), val cacheOnly: Boolean = false)

/**
 * Collects the cache duration of a request's CacheOptions.
 */
class CacheOptionsBuilder {
    var duration: Duration = Duration.ZERO
}
