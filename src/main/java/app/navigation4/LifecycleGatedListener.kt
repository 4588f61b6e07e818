package app.navigation4

import androidx.lifecycle.Lifecycle
import com.ixtenix.felis.navigation.Navigation

/**
 * Wraps a [Navigation.BackHandler] and only delegates when the host lifecycle is at least STARTED.
 */
class LifecycleGatedListener(
    val lifecycle: Lifecycle,
    val listener: Navigation.BackHandler,
) : Navigation.BackHandler {
    /**
     * Below STARTED the wrapped handler is never called, and false reports the back press as not
     * handled.
     */
    override fun onBackPressed(): Boolean {
        return if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            listener.onBackPressed()
        } else {
            false // not handled
        }
    }
}
