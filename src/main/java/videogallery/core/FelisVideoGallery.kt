/*
 * Holds one lazily built component and exposes its config, session, tracker, factory and scope,
 * fetching each from the component on every access. open() launches on that scope, chooses a url,
 * asks the factory for a gallery and opens it. currentScene and entered are shared state that
 * onEnter sets and onExit clears.
 */
package videogallery.core

import androidx.fragment.app.FragmentActivity
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.session.Session
import di.VideoGalleryComponent
import gallery.VideoGalleryFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object FelisVideoGallery {
    /**
     * Built on first access of any getter below.
     */
    private val component: VideoGalleryComponent by lazy { VideoGalleryComponent.create() }
    internal var currentScene: Session.Scene? = null
    internal var entered = false

    internal val config: Config
        get() = component.config()

    internal val session: Session
        get() = component.session()

    internal val tracker
        get() = component.tracker()

    internal val factory: VideoGalleryFactory
        get() = component.factory()

    internal val scope: CoroutineScope
        get() = component.scope()

    @JvmStatic
    fun open(
        activity: FragmentActivity,
        url: String? = null,
        videoId: String? = null,
        onFail: () -> Unit = {},
        onExit: (String?) -> Unit = {},
    ) {
        scope.launch {
            // Falls back to the cached config url when no usable url is given
            (url?.takeIf { it.isNotBlank() }
                ?: config.getVideoGallery()?.url).also { newUrl ->
                if (newUrl != null) {
                    // A blank url with no cached gallery url, or a null from create, ends in
                    // onFail.
                    val gallery = factory.create(activity, newUrl)
                    if (gallery != null) {
                        gallery.open(newUrl, videoId) { onExit(it) }
                    } else {
                        onFail()
                    }
                } else {
                    onFail()
                }
            }
        }
    }
}
