package app.listeners

import androidx.activity.k_2

/**
 * Receives k_2 events, the same type ListenerRegistry holds in callback.
 */
interface Listener{

    fun onEvent(event: k_2)
}
