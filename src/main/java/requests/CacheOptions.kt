package requests

import kotlin.time.Duration

/**
 * How long a response may be served from the cache, and whether only the cache is read. A zero
 * duration disables the cache.
 */
class CacheOptions(val duration: Duration = Duration.ZERO, val cacheOnly: Boolean = false) {
    val enabled: Boolean get() = duration.isPositive()
}
