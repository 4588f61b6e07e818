package com.ixtenix.felis.videogallery.core.impl

import androidx.fragment.app.FragmentActivity
import app.navigation.Destination
import app.navigation3.requireNavigation

/**
 * Helps starting Video Gallery from a video url.
 */
interface VideoGallery {

    /**
     * Determines whether the video URL can be opened in the Video Galleries.
     */
    fun canOpen(url: String): Boolean

    /**
     * Starts the Video Galleries with a video URL.
     *
     * The `placement` is passed to the tracker when the gallery is opened.
     *
     * @param onExit called with video finish extra
     *               (only when opened url is a jw cinema or iap url)
     */
    fun open(
            url: String,
            placement: String? = null,
            onExit: (String?) -> Unit = {}
    )

    /**
     * Determines whether the navigation of the activity can reach the destination.
     */
    fun isDestinationReachable(destination: Destination, activity: FragmentActivity): Boolean {
        // The answer depends only on the navigation of the given activity, not on the
        // implementation.
        return activity.requireNavigation().canNavigate(destination)
    }
}
