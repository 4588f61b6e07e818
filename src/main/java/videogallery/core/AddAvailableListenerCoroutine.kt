/*
 * Suspends until the activity reaches at least CREATED, then registers a
 * VideoGalleryConfigObserver on the config state. The observer is built from the shared config,
 * factory and scope that FelisVideoGallery holds, and it forwards readiness to listenerRef.
 */
package videogallery.core

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.withCreated
import com.ixtenix.felis.MainActivity.VideoGalleryReadyListener
import gallery.VideoGalleryConfigObserver

internal suspend fun addAvailableListener(
    activity: FragmentActivity,
    lifecycleOwner: LifecycleOwner,
    listenerRef: VideoGalleryReadyListener,
) {
    // Starts observing the config only once the activity is at least CREATED
    activity.lifecycle.withCreated {
        // Observation is bound to lifecycleOwner, which need not be the activity whose state gated
        // this call.
        FelisVideoGallery.config.getConfigState().observe(
            lifecycleOwner,
            VideoGalleryConfigObserver(
                activity,
                FelisVideoGallery.config,
                listenerRef,
                FelisVideoGallery.factory,
                FelisVideoGallery.scope,
            ),
        )
    }
}
