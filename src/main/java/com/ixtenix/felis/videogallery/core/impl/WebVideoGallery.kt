/*
 * Opens a video gallery destination for a URL and reacts when it closes. open registers this
 * object as a result listener, navigates with a fixed request code, starts tracking and swaps the
 * session scene. onActivityResult undoes all three steps when that request code comes back. The
 * calls must come in that order, because the saved scene is only set by open.
 */
package com.ixtenix.felis.videogallery.core.impl

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.navigation.Destination
import app.navigation3.requireNavigation
import com.ixtenix.felis.core.session.Session
import com.ixtenix.felis.navigation.Navigation
import com.ixtenix.felis.videogallery.core.tracker.VideoGalleryTracker

internal class WebVideoGallery(
    private val activity: FragmentActivity,
    private val tracker: VideoGalleryTracker,
    private val session: Session
) : VideoGallery, Navigation.ResultHandler {

    /**
     * Scene that was active before open and is restored on result; it stays null until open runs,
     * so the requireNotNull below throws if a result arrives first.
     */
    private var previousScene: Session.Scene? = null

    override fun open(url: String, source: String?, onExit: (String?) -> Unit) {
        activity.apply {
            requireNavigation().apply {
                addResultListener(activity, this@WebVideoGallery)
                navigate(Destination.WebViewVideoGallery(url), OPEN_SPECIFIC_VIDEO)
            }
            tracker.startTracking(source, VideoGalleryTracker.Source.WebView, url)
        }
        previousScene = session.scene
        session.scene = Session.Scene.VideoGallery
    }

    override fun canOpen(url: String): Boolean {
        return isDestinationReachable(Destination.WebViewVideoGallery(url), activity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Bundle?): Boolean {
        return if (requestCode == OPEN_SPECIFIC_VIDEO) {
            tracker.endTracking()
            session.scene = requireNotNull(previousScene)
            activity.requireNavigation().removeResultListener(this)
            true
        } else {
            false
        }
    }

    private companion object {
        const val OPEN_SPECIFIC_VIDEO = 1515
    }
}
