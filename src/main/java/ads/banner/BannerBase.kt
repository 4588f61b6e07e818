/*
 * Lets subclasses draw a banner ad while this base class handles the container and the size
 * reporting. show runs on mainDispatcher and keeps the given container through a weak reference.
 * If that container's only child is a FrameLayout, it is used as the ad host. Before anything is
 * drawn, the caller receives a flow of size updates. hide also switches to mainDispatcher, and
 * drawing and removal go to showAd and hideAd. Both hooks are skipped when adData is null. The
 * size flow comes from a BoundsChangeListener, which calls back into getBoundingBox.
 */
package ads.banner

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ads.AdShowController
import app.device.EnvironmentInfo
import app.lazy.LogUtils
import com.ixtenix.felis.ads.banner.Banner
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import org.slf4j.MarkerFactory

// --- Kotlin ---

public abstract class BannerBase (public val scope: CoroutineScope,public val mainDispatcher: CoroutineDispatcher,public val adData: AdShowController?,public val environmentInfo: EnvironmentInfo) : Banner {
    /**
     * Held weakly, so a banner that outlives its screen does not keep the view tree alive. show
     * replaces it only when a different container is passed.
     */
    public var container: WeakReference<ViewGroup>? = null

    // Screen bounds of the view; a view without width yet uses the screen width
    internal fun getBoundingBox(view: View): Rect {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val x = location[0]
        val y = location[1]
        val width = view.width
        // For example, a view at x=10 with width 0 on a 1080-wide screen gives right = 1090.
        val right = (if (width == 0) environmentInfo.getDeviceInfo().screenProperties.width else width) + x
        val bottom = view.height + y
        return Rect(x, y, right, bottom)
    }

    /**
     * Cold flow: each collection registers its own listener, and awaitClose removes it when the
     * collector cancels.
     */
    private fun layoutChangesFlow(view: View): Flow<Pair<Int, Int>> = callbackFlow {
        val listener = BoundsChangeListener(this@BannerBase, this)
        view.addOnLayoutChangeListener(listener)
        awaitClose { view.removeOnLayoutChangeListener(listener) }
    }

    public override fun show(container: ViewGroup, sizeUpdate: (Flow<Pair<Int, Int>>?) -> Unit, onClick: () -> Unit) {
        // View access must happen on the main thread, so show returns before any of this work has
        // run.
        scope.launch(mainDispatcher) {
            var adView: FrameLayout? = null
            if (currentContainer() != container) {
                this@BannerBase.container = WeakReference(container)
            }
            val current = currentContainer()
            // Only a container with exactly one child, and that child a FrameLayout, is reused.
            // Otherwise adView stays null and showAd is never called, though sizeUpdate still
            // runs.
            if (current != null && current.childCount == 1) {
                val child = currentContainer()?.getChildAt(0)
                if (child is FrameLayout) {
                    adView = child
                }
            }
            if (adView == null) {
                LogUtils.getLogger()
                MarkerFactory.getMarker("Inventory")
            }

            val layoutContainer = currentContainer()
            // Null only if the weak reference has been cleared.
            val flow = if (layoutContainer != null) layoutChangesFlow(layoutContainer) else null
            // Called before showAd, and whether or not a host frame was found.
            sizeUpdate(flow)

            val frame = adView
            if (frame != null) {
                LogUtils.getLogger()
                MarkerFactory.getMarker("Inventory")
                val ad = adData
                if (ad != null) {
                    // Wraps the callback so subclasses receive it as an OnClickHolder.
                    showAd(ad, frame, OnClickHolder(onClick))
                }
            }
        }
    }

    public fun currentContainer(): ViewGroup? {
        return container?.get()
    }

    public override fun hide() {
        // Does not clear container, so a later show with the same container reuses the reference.
        scope.launch(mainDispatcher) {
            val ad = adData
            if (ad != null) {
                hideAd(ad)
            }
        }
    }

    public abstract fun showAd(ad: AdShowController, container: FrameLayout, onClick: OnClickHolder)

    public abstract fun hideAd(ad: AdShowController)
}
