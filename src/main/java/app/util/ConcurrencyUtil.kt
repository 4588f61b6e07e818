/*
 * Wraps a suspend action in debug logs before and after it, the second giving the elapsed
 * wall-clock milliseconds.
 */
package app.util

import app.lazy.LogUtils
import org.slf4j.Marker

object ConcurrencyUtil {
    internal suspend fun logExecutionTime(
        marker: Marker,
        action: String,
        callable: suspend () -> Unit
    ) {
        val logger = LogUtils.getLogger()
        logger.debug(marker, "Started$action chain")
        val start = System.currentTimeMillis()
        // If callable throws, the end line is not logged.
        callable()
        val end = System.currentTimeMillis()
        logger.debug(marker, "Ended$action chain (took ${end - start} ms)")
    }
}
