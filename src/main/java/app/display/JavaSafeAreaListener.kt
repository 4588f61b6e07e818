/*
 * Connects a safe-area flow to a callback. register launches a coroutine in the activity's
 * lifecycle scope, which passes every emitted area to the listener until that scope is cancelled.
 */
package app.display

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.ads.inventory.InventoryCallback
import app.obstructions.DisplayObstructions
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class JavaSafeAreaListener(
    val obstructions: DisplayObstructions,
    activity: FragmentActivity,
    listener: InventoryCallback,
) {
    val activity: FragmentActivity
    private val listener: InventoryCallback
    /**
     * The collecting coroutine is stored here after register and is null before it. Cancelling it
     * stops delivery.
     */
    var job: Job? = null

    init {
        this.activity = activity
        this.listener = listener
    }

    /**
     * Register this listener to listen to safe area changes in a UI context
     */
    fun register() {
        job = activity.lifecycleScope.launch {
            obstructions.safeArea.collect { area ->
                listener(area)
            }
        }
    }
}
