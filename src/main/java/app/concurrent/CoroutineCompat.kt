/*
 * Runs a suspend block on the calling thread and blocks that thread until the block finishes.
 * After two seconds the block is cancelled and a TimeoutCancellationException reaches the caller.
 */
package app.concurrent

import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

object CoroutineCompat {

    fun <T> runBlockingWithTimeout(block: suspend CoroutineScope.() -> T): T {
        return runBlocking {
            withTimeout(2.seconds) {
                block()
            }
        }
    }
}
