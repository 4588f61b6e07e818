// Stand-in for the game engine's player view (com.unity3d.player.UnityPlayer), which is not served.
// There is no engine behind it: it keeps the paused/focused state the host gives it, and
// UnitySendMessage records and prints each message, so a run shows what the program told the engine.
package com.unity3d.player

import android.content.Context
import android.widget.FrameLayout

class UnityPlayer(context: Context) : FrameLayout(context) {

    var isPaused = true
        private set

    var hasWindowFocus = false
        private set

    fun pause() {
        if (!isPaused) println("UnityPlayer: pause")
        isPaused = true
    }

    fun resume() {
        if (isPaused) println("UnityPlayer: resume")
        isPaused = false
    }

    fun windowFocusChanged(hasFocus: Boolean) {
        hasWindowFocus = hasFocus
    }

    fun destroy() {
        isPaused = true
    }

    /** One message to a game object's method, in the order sent. */
    data class Message(val gameObject: String, val method: String, val message: String)

    companion object {
        /** Every message sent through UnitySendMessage since the process (or the last clear) began. */
        @JvmStatic
        val messages: MutableList<Message> = java.util.Collections.synchronizedList(mutableListOf())

        @JvmStatic
        fun UnitySendMessage(gameObject: String, method: String, message: String) {
            messages.add(Message(gameObject, method, message))
            println("UnitySendMessage $gameObject.$method($message)")
        }
    }
}
