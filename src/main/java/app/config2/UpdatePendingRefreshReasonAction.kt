package app.config2

import app.config3.PendingRefreshReason
import com.ixtenix.felis.core.config.RemoteConfigRepositoryImpl

/**
 * Adds [reason] to the pending list when it is not there yet. With [force] the reason is moved to
 * the head, so the next request sends it.
 */
internal class UpdatePendingRefreshReasonAction(
    private val repository: RemoteConfigRepositoryImpl,
    private val reason: PendingRefreshReason,
    private val force: Boolean
) : (MutableList<PendingRefreshReason>) -> Unit {

    override fun invoke(reasons: MutableList<PendingRefreshReason>) {
        if (force) {
            reasons.remove(reason)
            reasons.add(0, reason)
        } else if (reason !in reasons) {
            reasons.add(reason)
        }
    }
}
