/*
 * Forwards each display-change id into the producer channel of a flow, and ignores displays being
 * added or removed.
 */
package app.display

import android.hardware.display.DisplayManager
import kotlinx.coroutines.channels.ProducerScope

internal class DisplayChangeListener(
    private val scope: ProducerScope<Int>,
) : DisplayManager.DisplayListener {
    override fun onDisplayChanged(displayId: Int) {
        // trySend never suspends, and the result is ignored, so an id is dropped if the channel is
        // full or closed.
        scope.trySend(displayId)
    }

    override fun onDisplayAdded(displayId: Int) {}
    override fun onDisplayRemoved(displayId: Int) {}
}
