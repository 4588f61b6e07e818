package session

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.ixtenix.felis.core.session.SessionTracker as SessionHelper
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow

/**
 * Never returns normally, because a StateFlow never completes; the current value is handled first.
 */
internal suspend fun collectTrackingState(stateFlow: StateFlow<Boolean>): Nothing = stateFlow.collect(
    TrackingStateCollector
)

// Stops tracking when true is emitted, otherwise starts it again unless the app is in the background
private object TrackingStateCollector : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Values arriving before SessionHelper is initialized are ignored.
        if (SessionHelper.enabled) {
            if (value) {
                SessionHelper.stopTracking()
            } else if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                SessionHelper.startTracking()
            }
        }
    }
}
