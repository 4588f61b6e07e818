/*
 * Forwards layout changes into BannerBase's size flow. Each layout pass measures the view's box on
 * screen. When both sides are positive, it sends that width paired with the ad's banner height.
 */
package ads.banner

import android.view.View
import kotlinx.coroutines.channels.ProducerScope

// --- Kotlin ---

public class BoundsChangeListener (public val bannerBase: BannerBase,public val producer: ProducerScope<Pair<Int, Int>>) : Any(),
    View.OnLayoutChangeListener {
    public override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        val boundsRect = bannerBase.getBoundingBox(view!!)
        if (boundsRect.width() > 0 && boundsRect.height() > 0) {
            // trySend does not suspend inside the callback. Height falls back to 0 when adData is
            // null.
            producer.trySend(Pair(boundsRect.right - boundsRect.left, bannerBase.adData?.bannerHeight() ?: 0))
        }
    }
}
