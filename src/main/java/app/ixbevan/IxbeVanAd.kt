/*
 * Bridges the IxbeVan interface to an optional AdShowController and launches each call on the
 * given scope, so callers return at once. Load and hide forward to the controller without invoking
 * any callbacks. Show first needs a container with exactly one child that is a FrameLayout: if
 * there is none it calls onShowFail, and otherwise it asks the controller to show. A null
 * controller makes each call do nothing beyond logging or failing.
 */
package app.ixbevan

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ads.AdShowController
import app.lazy.LogUtils
import com.ixtenix.felis.ads.ixbevan.IxbeVan
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.slf4j.MarkerFactory

class IxbeVanAd(
    private val scope: CoroutineScope,
    private val bubble: AdShowController?,
    private val activity: Activity
) : IxbeVan {

    override fun load(onLoad: () -> Unit, onFail: () -> Unit) {
        scope.launch { bubble?.loadIxbeVan() }
    }

    private var containerRef: WeakReference<ViewGroup>? = null
    override fun show(container: ViewGroup, onShow: () -> Unit, onShowFail: () -> Unit) {
        scope.launch {
            // The container is held weakly so that it does not keep its view hierarchy alive, and
            // it is replaced only when a different container is passed.
            if (containerRef?.get() != container) containerRef = WeakReference(container)
            val bubbleContainer = containerRef?.get()
                ?.takeIf { it.childCount == 1 }
                ?.getChildAt(0)
                ?.let { it as? FrameLayout }

            if (bubbleContainer == null) {
                LogUtils.getLogger().debug(
                    MarkerFactory.getMarker("Inventory"),
                    "Cannot show ixbeVan because there is no container available"
                )
                onShowFail()
            } else {
                LogUtils.getLogger().debug(MarkerFactory.getMarker("Inventory"), "showIxbeVan")
                bubble?.showIxbeVan()
            }
        }
    }

    override fun hide() {
        scope.launch { bubble?.closeIxbeVan() }
    }
}
