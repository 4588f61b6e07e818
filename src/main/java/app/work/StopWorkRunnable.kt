/*
 * Stops the work named by a token: with stopForeground it removes the worker under the processor
 * lock and interrupts it, otherwise it asks the processor to stop the work.
 */
package app.work

import work.db.Processor
import work.db.StartStopToken
import work.logging.Logger2

/**
 * A Runnable used to stop work on a given [Processor]
 *
 */
class StopWorkRunnable(
    val processor: Processor,
    val token: StartStopToken,
    val stopForeground: Boolean,
    val stopReason: Int,
) : Runnable {
    override fun run() {
        if (stopForeground) {
            val workSpecId = token.workSpec.id
            val wrapper = synchronized(processor.lock) { processor.cleanUpWorker(workSpecId) }
            Processor.interrupt(wrapper, stopReason)
        } else {
            processor.stopWork(token, stopReason)
        }
        Logger2.get()
        Logger2.createTag("StopWorkRunnable")
    }
}
