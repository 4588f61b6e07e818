package app.window

import androidx.core.util.Consumer
import androidx.core.app.MultiWindowModeChangedInfo

/**
 * Provides [updates][Consumer] on whether the current Activity is being displayed in
 * multi-window mode.
 *
 * @see addOnMultiWindowModeChangedListener
 */
interface MultiWindowModeProvider {

    /**
     * Adds a [listener][Consumer] for [callbacks][MultiWindowModeChangeInfo] corresponding to
     * whether this Activity is currently in multi-window mode. It is up to the caller to unregister
     * this callback with [removeOnMultiWindowModeChangedListener].
     */
    fun addOnMultiWindowModeChangedListener(listener: Consumer<MultiWindowModeChangedInfo>)

    /**
     *  Removes a [listener][Consumer] registered with [addOnMultiWindowModeChangedListener].
     *
     * @see addOnMultiWindowModeChangedListener
     */
    fun removeOnMultiWindowModeChangedListener(listener: Consumer<MultiWindowModeChangedInfo>)
}
