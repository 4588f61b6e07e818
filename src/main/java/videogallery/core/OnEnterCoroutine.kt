/*
 * For a supported source, marks the gallery as entered, starts tracking and switches the session
 * scene to VideoGallery, saving the previous scene for onExit.
 */
package videogallery.core

import com.ixtenix.felis.core.session.Session
import com.ixtenix.felis.videogallery.core.tracker.VideoGalleryTracker
import unnamed.isSupportedSource

internal suspend fun onEnter(source: String) {
    check(source.isSupportedSource()) {
        "Unsupported video gallery enter source='$source'"
    }
    // A second enter without an onExit in between throws IllegalStateException.
    check(!FelisVideoGallery.entered)
    FelisVideoGallery.entered = true

    FelisVideoGallery.tracker.startTracking(source, VideoGalleryTracker.Source.JwPlayer, "")

    // Remember the scene to restore it on exit
    FelisVideoGallery.currentScene = FelisVideoGallery.session.scene
    FelisVideoGallery.session.scene = Session.Scene.VideoGallery
}
