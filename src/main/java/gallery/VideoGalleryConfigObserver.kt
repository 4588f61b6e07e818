/*
 * Turns each config update into a yes or no for the callback, based on whether the configured
 * gallery url can be opened.
 */
package gallery

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import app.config3.ConfigResult
import com.ixtenix.felis.core.config.Config
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * On each config state, tells [callback] whether the configured video gallery url can be opened.
 */
class VideoGalleryConfigObserver(
    private val activity: FragmentActivity,
    private val config: Config,
    private val callback: VideoGalleryCallback,
    private val factory: VideoGalleryFactory,
    private val scope: CoroutineScope,
) : Observer<ConfigResult> {
    override fun onChanged(value: ConfigResult) {
        // The check runs in a coroutine on the given scope, so onChanged returns at once.
        scope.launch {
            val url = config.getVideoGallery()?.url
            // Because of the &&, factory.create runs only when a url is set, and it is true only
            // if some gallery accepts it.
            callback.onReady(url != null && factory.create(activity, url) != null)
        }
    }
}
