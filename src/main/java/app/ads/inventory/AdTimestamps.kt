package app.ads.inventory

/**
 * Millisecond timestamps where 0 means not recorded.
 */
class AdTimestamps {
    var loadedAt: Long = 0
    var shownAt: Long = 0
    var failedAt: Long = 0
    var sessionStart: Long = 0

    // Time passed since sessionStart for timestamps recorded before it, otherwise 0
    fun sessionElapsed(timestamp: Long, now: Long): Long {
        // Zero timestamps never fall in the range, so they stay unset.
        return if (timestamp in 1..<sessionStart) now - sessionStart else 0
    }
}
