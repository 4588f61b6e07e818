/*
 * Keeps the activity's banner container clear of display obstructions by turning each safe area
 * into its margins. run hands BannerObstructionCoroutine.run to repeatOnLifecycle, which starts
 * collecting when the activity reaches STARTED and cancels the collection when it drops below,
 * starting again on the next start. Each SafeArea the flow emits goes to BannerMarginCollector,
 * which rewrites the container's layout params.
 */
package app.callbacks2

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.ixtenix.coloring.R
import com.ixtenix.felis.MainActivity
import kotlinx.coroutines.CoroutineScope as x_2
import kotlinx.coroutines.flow.FlowCollector as g_2
import app.obstructions.DisplayObstructions

class BannerSafeAreaCoroutine(
    val activity: MainActivity,
) {
    suspend fun run(parentScope: x_2) {
        // The obstruction collection is bound to the activity lifecycle through repeatOnLifecycle.
        activity.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED, BannerObstructionCoroutine(activity)::run)
    }

    class BannerMarginCollector(
        val activity: MainActivity,
    ) : g_2<DisplayObstructions.SafeArea> {
        override suspend fun emit(safeArea: DisplayObstructions.SafeArea) {
            val bannerHostContainer = activity.bannerHostContainer
            // With the absolute-center flag set, the left and right insets are dropped and only
            // the top and bottom ones become margins.
            val absCenter = activity.resources.getBoolean(R.bool.felis_inventory_align_banners_absolute_center)
            // Assigning layoutParams again makes the view lay out with the new margins. The cast
            // needs the container to sit inside a ConstraintLayout.
            bannerHostContainer.layoutParams = (bannerHostContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
                setMargins(if (absCenter) 0 else safeArea.left, safeArea.top, if (absCenter) 0 else safeArea.right, safeArea.bottom)
            }
        }
    }

    class BannerObstructionCoroutine(
        val activity: MainActivity,
    ) {
        suspend fun run(parentScope: x_2) {
            activity.displayObstructions.safeArea.collect(BannerMarginCollector(activity))
        }
    }
}
