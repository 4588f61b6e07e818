package app.ui.pooling

import android.view.View
import androidx.core.view.allViews
import com.ixtenix.coloring.R

/**
 * Dispatches view pooling events, consumable by interested listeners.
 */
fun View.notifyDetached() {
    // allViews covers this view and every descendant, so the whole subtree gets the event.
    allViews.forEach { child ->
        // Each view keeps its listener holder as a tag; create it on first use
        val listenerHolder = (child.getTag(R.id.pooling_container_listener_holder_tag)
            ?: PoolingContainerListenerHolder().also {
                child.setTag(R.id.pooling_container_listener_holder_tag, it)
            }) as PoolingContainerListenerHolder

        val listeners = listenerHolder.listeners
        // Listeners run in reverse order of the list, so the most recently added one is notified
        // first.
        for (i in listeners.indices.reversed()) {
            listeners[i].onDetached()
        }
    }
}
