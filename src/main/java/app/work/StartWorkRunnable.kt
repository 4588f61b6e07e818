/*
 * Defers starting work so it can be posted to an executor; run passes the token and optional
 * runtime extras to the processor.
 */
package app.work

import androidx.work.WorkerParameters
import work.db.Processor
import work.db.StartStopToken

/**
 * The Runnable to call [Processor.startWork].
 */
internal class StartWorkRunnable(
    val processor: Processor,
    val startStopToken: StartStopToken,
    val runtimeExtras: WorkerParameters.RuntimeExtras?,
) : Runnable {
    override fun run() {
        processor.startWork(startStopToken, runtimeExtras)
    }
}
