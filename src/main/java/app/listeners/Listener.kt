package app.listeners

import androidx.activity.ComponentActivity

/**
 * Receives ComponentActivity events, the same type ListenerRegistry holds in callback.
 */
interface Listener{

    fun onEvent(event: ComponentActivity)
}
