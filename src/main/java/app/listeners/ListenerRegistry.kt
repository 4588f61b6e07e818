/*
 * Keeps listeners in a copy-on-write set, so iteration tolerates concurrent registration, and
 * keeps a volatile activity reference.
 */
package app.listeners

import androidx.activity.ComponentActivity
import java.util.concurrent.CopyOnWriteArraySet

class ListenerRegistry{

    val listeners = CopyOnWriteArraySet<Listener>()

    @Volatile
    var callback: ComponentActivity? = null
}
