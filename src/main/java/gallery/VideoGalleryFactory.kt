package gallery

import androidx.fragment.app.FragmentActivity
import com.ixtenix.felis.core.session.Session
import com.ixtenix.felis.videogallery.core.impl.JwVideoGallery
import com.ixtenix.felis.videogallery.core.impl.VideoGallery
import com.ixtenix.felis.videogallery.core.impl.VideoGalleryImpl
import com.ixtenix.felis.videogallery.core.impl.WebVideoGallery
import com.ixtenix.felis.videogallery.core.tracker.VideoGalleryTracker

/**
 * Picks the gallery for a url: the in-app JW screens, else the web gallery, else an external app.
 */
class VideoGalleryFactory(
    private val tracker: VideoGalleryTracker,
    private val session: Session
) {
    fun create(activity: FragmentActivity, url: String): VideoGallery? = listOf(
        JwVideoGallery(activity, tracker, session),
        WebVideoGallery(activity, tracker, session),
        VideoGalleryImpl(activity, tracker),
    ).firstOrNull { it.canOpen(url) }
}
