package gallery

/**
 * Told whether the video gallery can be opened.
 */
interface VideoGalleryCallback {
    fun onReady(ready: Boolean)
}
