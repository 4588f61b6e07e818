/*
 * Holds a result set by a finishing screen and delivers it to the back stack entry that asked for
 * one. setResult stores a pending result. On a destination change, an entry marked with a request
 * code gets that result, or a default one, written into its SavedStateHandle, and the listeners
 * are offered it. A result stays in the handle until a listener accepts it, so a listener added
 * later can still receive it.
 */
package app.navigation4

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavController
import app.lazy.LogUtils
import app.navigation.NavigationMarkers
import app.util.addSynchronized
import app.util.forEachSynchronized
import app.util.removeSynchronized
import com.ixtenix.felis.navigation.Navigation

class ResultHandler {

    private var navController: NavController? = null
    private val listeners = mutableListOf<Navigation.ResultHandler>()
    private var pendingResult: NavigationResult? = null

    fun setResult(resultCode: Int, data: Bundle?) {
        pendingResult = NavigationResult(resultCode, data)
    }

    fun addResultListener(listener: Navigation.ResultHandler) {
        listeners.addSynchronized(listener)
        // A newly added listener is offered any result already waiting on the current entry.
        navController?.currentBackStackEntry?.savedStateHandle?.dispatchResult(listOf(listener))
    }

    fun removeResultListener(listener: Navigation.ResultHandler) {
        listeners.removeSynchronized(listener)
    }

    fun setNavController(navController: NavController) {
        this.navController = navController
    }

    fun registerRequest(requestCode: Int) {
        // requireNotNull throws if setNavController has not been called. The current entry is
        // marked as waiting, and any older result on it is cleared.
        val savedState = requireNotNull(navController).currentBackStackEntry?.savedStateHandle ?: return
        savedState.set(REQ_CODE_KEY, requestCode)
        savedState.remove<NavigationResult>(RESULT_KEY)
    }

    fun handleDestinationChanged(controller: NavController) {
        // The pending result stays pending if the new current entry is not waiting for one.
        val pendingResult = pendingResult

        val destination = controller.currentBackStackEntry
        val reqCode = destination?.savedStateHandle

        // Only an entry that is waiting for a result receives one
        if (reqCode != null && reqCode.get<Int>(REQ_CODE_KEY) != null) {
            // Without a prior setResult, the entry still gets a result, with code Int.MIN_VALUE
            // and no data.
            val result = pendingResult ?: NavigationResult(Int.MIN_VALUE, null)
            LogUtils.getLogger().debug(NavigationMarkers.navigationMarker, "New result: $result")
            reqCode[RESULT_KEY] = result
            this.pendingResult = null
            reqCode.dispatchResult(listeners)
        }
    }

    companion object {

        private const val REQ_CODE_KEY = "Navigation.reqCode"
        private const val RESULT_KEY = "Navigation.result"

        fun SavedStateHandle.dispatchResult(listeners: List<Navigation.ResultHandler>) {
            val requestCode = get<Int>(REQ_CODE_KEY)
            if (requestCode != null) {
                val result = get<NavigationResult>(RESULT_KEY)
                if (result == null) {
                    return
                }
                var handled = false
                // Listeners are offered the result in order until one returns true.
                listeners.forEachSynchronized { listener ->
                    if (!handled) {
                        val requestAcceptedResult = listener.onActivityResult(requestCode, result.resultCode, result.data)
                        if (requestAcceptedResult) {
                            handled = true
                        }
                    }
                }
                if (handled) {
                    LogUtils.getLogger().debug(NavigationMarkers.navigationMarker, "Result is handled: $result")
                    // If no listener accepts, nothing is removed, so the result stays for
                    // listeners added later.
                    if (get<NavigationResult>(RESULT_KEY) != null) {
                        remove<NavigationResult>(RESULT_KEY)
                        remove<Int>(REQ_CODE_KEY)
                    }
                }
            }
        }
    }
}
