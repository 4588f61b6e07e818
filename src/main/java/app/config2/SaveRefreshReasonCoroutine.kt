/*
 * Records a pending config refresh reason by handing an UpdatePendingRefreshReasonAction, built
 * from the repository, reason and force flag, to the metadata store's updatePendingRefreshReasons.
 */
package app.config2

import com.ixtenix.felis.core.config.RemoteConfigRepositoryImpl
import app.config3.PendingRefreshReason
import kotlinx.coroutines.CoroutineScope

internal class SaveRefreshReasonCoroutine(
    private val repository: RemoteConfigRepositoryImpl,
    private val refreshReason: PendingRefreshReason?,
    private val force: Boolean
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val reason = refreshReason
        // A null reason leaves the stored pending reasons untouched.
        if (reason != null) {
            val action = UpdatePendingRefreshReasonAction(repository, reason, force)
            repository.metadata.updatePendingRefreshReasons(action)
        }
    }
}
