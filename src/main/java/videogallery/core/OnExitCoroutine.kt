/*
 * Undoes onEnter: it stops tracking, restores the saved scene and clears the entered flag, and it
 * throws unless onEnter ran first.
 */
package videogallery.core

internal suspend fun onExit() {
    check(FelisVideoGallery.entered)
    FelisVideoGallery.tracker.endTracking()
    FelisVideoGallery.session.scene = requireNotNull(FelisVideoGallery.currentScene)
    FelisVideoGallery.currentScene = null
    FelisVideoGallery.entered = false
}
