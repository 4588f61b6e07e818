package app.window

import app.util.Consumer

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
    fun addOnPictureInPictureModeChangedListener(listener: Consumer<PictureInPictureModeInfo>)

    /**
     * Remove a [listener][Consumer] registered with [addOnPictureInPictureModeChangedListener].
     *
     * @see [addOnPictureInPictureModeChangedListener]
     */
    fun removeOnPictureInPictureModeChangedListener(listener: Consumer<PictureInPictureModeInfo>)
}
