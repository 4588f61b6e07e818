/*
 * Forwards a non-null WorkInfo downstream, then reports whether that work is still unfinished.
 */
package billing.core

import j4.WorkInfo
import kotlinx.coroutines.flow.FlowCollector

internal class VerifyResultFunction {
    suspend operator fun invoke(
        downStream: FlowCollector<WorkInfo>,
        workInfo: WorkInfo?
    ): Boolean {
        workInfo?.also {
            downStream.emit(it)
        }

        // Null and the three terminal states give false, and every other state gives true, so a
        // missing info counts as finished.
        return when (workInfo?.state) {
            null,
            WorkInfo.State.SUCCEEDED,
            WorkInfo.State.FAILED,
            WorkInfo.State.CANCELLED -> {
                false
            }
            else -> {
                true
            }
        }
    }
}
