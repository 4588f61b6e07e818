package session

import com.ixtenix.felis.core.session.SessionHelper
import core.CoreComponents
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow

/**
 * Never returns normally, because a StateFlow never completes; the current value is handled first.
 */
internal suspend fun collectTrackingState(stateFlow: StateFlow<Boolean>) = stateFlow.collect(
    TrackingStateCollector
)

// Stops tracking when true is emitted, otherwise starts it again unless the app is in the background
private object TrackingStateCollector : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Values arriving before SessionHelper is initialized are ignored.
        if (SessionHelper.initialized) {
            if (value) {
                SessionHelper.stopTracking()
            } else if (!CoreComponents.getAppLifecycle().isInBackground()) {
                SessionHelper.startTracking()
            }
        }
    }
}
