/*
 * Opens valid URLs outside the app and times the visit. open starts tracking and registers a
 * lifecycle observer, and the next activity pause ends tracking and removes the observer.
 */
package com.ixtenix.felis.videogallery.core.impl

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.links.openUrl
import android.webkit.URLUtil as UrlValidator
import com.ixtenix.felis.videogallery.core.tracker.VideoGalleryTracker

class VideoGalleryImpl(
        private val activity: FragmentActivity,
        private val tracker: VideoGalleryTracker
) : VideoGallery, DefaultLifecycleObserver {

    /**
     * Guards onPause so tracking ends at most once per open. Pauses that come before any open are
     * ignored.
     */
    private var opened = false

    override fun canOpen(url: String): Boolean {
        return UrlValidator.isValidUrl(url)
    }

    override fun open(url: String, placement: String?, onExit: (String?) -> Unit) {
        activity.lifecycle.addObserver(this)
        tracker.startTracking(placement, VideoGalleryTracker.Source.ExternalApp, url)
        opened = true
        activity.openUrl(url)
    }

    override fun onPause(owner: LifecycleOwner) {
        if(opened) {
            activity.lifecycle.removeObserver(this)
            opened = false
            tracker.endTracking()
        }
    }

}
