package app.window

import androidx.core.util.Consumer
import androidx.core.app.PictureInPictureModeChangedInfo

/**
 * Provides [updates][Consumer] on whether the current Activity is being displayed in
 * picture-in-picture mode.
 *
 * @see [addOnPictureInPictureModeChangedListener]
 */
interface PictureInPictureModeProvider {

    /**
     * Adds a [listener][Consumer] for [callbacks][PictureInPictureModeInfo] corresponding to
     * whether this Activity is currently in picture-in-picture mode. It is up to the caller to
     * unregister this callback with [removeOnPictureInPictureModeChangedListener].
     */
    fun addOnPictureInPictureModeChangedListener(listener: Consumer<PictureInPictureModeChangedInfo>)

    /**
     * Remove a [listener][Consumer] registered with [addOnPictureInPictureModeChangedListener].
     *
     * @see [addOnPictureInPictureModeChangedListener]
     */
    fun removeOnPictureInPictureModeChangedListener(listener: Consumer<PictureInPictureModeChangedInfo>)
}
