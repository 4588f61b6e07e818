/*
 * Turns display-change callbacks into a cold Flow of display ids, where each collector registers
 * its own listener and unregisters it when collection ends.
 */
package app.display

import android.hardware.display.DisplayManager
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun DisplayManager.displayListenerAsFlow(): Flow<Int> =
    callbackFlow {
        val listener = DisplayChangeListener(this)
        registerDisplayListener(listener, null)
        // awaitClose keeps the producer open until the collector cancels. Unregistering here stops
        // callbacks from reaching a closed channel.
        awaitClose { unregisterDisplayListener(listener) }
    }
