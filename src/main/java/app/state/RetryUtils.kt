/*
 * Retries a suspending block with exponential backoff. It stops early on 4xx CodedExceptions other
 * than 429 and throws RetryFailureException when attempts run out.
 */
package app.state

import app.compliance.core.AppLogger
import app.error.CodedException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

object RetryUtils {
    //if maxAttempts is Int.MAX_VALUE it never finished retry until success.
    suspend fun <T> retryWithBackoff(startDelay: Long = 1000L, maxDelay: Long = 120000L, maxAttempts: Int = Int.MAX_VALUE, block: suspend () -> T): T = coroutineScope {
        // Requires 0 < startDelay <= maxDelay; otherwise it fails before any attempt.
        if ((startDelay <= 0L) || startDelay > maxDelay) throw IllegalStateException()

        var totalRetry = 0
        var currentDelay = startDelay

        while (totalRetry < maxAttempts) {
            if (!isActive) throw CancellationException()

            try {
                return@coroutineScope block()

            } catch (e: CodedException) {
                 val status = e.code

                // client errors other than 429 are not retried
                if (status != 429 && status in 400..<500) throw RetryFailureException("Backend returned status code $status", e)

            } catch (e: Exception) {
                // Any other exception is logged and retried the same way.
                if (AppLogger.enabled) AppLogger.fileLogger.log("Exception")
                // other exceptions

            }

            delay(currentDelay)
            // With the defaults the delays run 1000, 2000, 4000 and so on up to 64000; doubling
            // that gives 128000, which is capped at 120000 for every later attempt.
            currentDelay = minOf(maxOf(1L, currentDelay * 2), maxDelay)
            totalRetry++
        }
        throw RetryFailureException("All retries has failed after $maxAttempts attempts")
    }
}
