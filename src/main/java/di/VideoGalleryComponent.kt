/*
 * Builds the video gallery's objects from the app component. The scope and tracker are created
 * lazily, once for each component instance, and shared by every factory the component hands out.
 */
package di

import app.component2.AppComponent
import app.component2.AppComponentImpl
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.session.Session
import com.ixtenix.felis.videogallery.core.tracker.VideoGalleryRepository
import com.ixtenix.felis.videogallery.core.tracker.VideoGalleryTracker
import com.ixtenix.felis.videogallery.core.tracker.VideoGalleryTrackerImpl
import gallery.VideoGalleryFactory
import kotlinx.coroutines.CoroutineScope

/**
 * The video gallery's objects, built over the app component; one tracker and one scope for the process.
 */
class VideoGalleryComponent private constructor(private val app: AppComponentImpl) {

    /**
     * Read from the app's main scope on first use; later calls return the same scope.
     */
    private val scope: CoroutineScope by lazy { app.getMainScope() }

    /**
     * The same preferences object goes to both the tracker and its repository, so the two work on
     * one store.
     */
    private val tracker: VideoGalleryTracker by lazy {
        val serializer = app.getPreferences()
        VideoGalleryTrackerImpl(app.getAdConfig(), serializer, VideoGalleryRepository(app.deferredCore.get(), serializer), scope)
    }

    fun config(): Config = app.getConfig()

    fun session(): Session = app.getSession()

    fun tracker(): VideoGalleryTracker = tracker

    /**
     * A new factory on each call, but every factory gets the one tracker of this component.
     */
    fun factory(): VideoGalleryFactory = VideoGalleryFactory(tracker, session())

    fun scope(): CoroutineScope = scope

    companion object {
        /**
         * The app instance must be an AppComponentImpl, or the cast throws ClassCastException.
         */
        fun create() = VideoGalleryComponent(AppComponent.getInstance() as AppComponentImpl)
    }
}
