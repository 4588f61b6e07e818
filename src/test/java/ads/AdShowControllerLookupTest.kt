/*
 * Resolves the ad SDK through NavidadInventoryProvider and checks that IxbeVanAd refuses to show
 * in an unsuitable container. The SDK's request log is what the assertions read.
 */
package ads

import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import app.ixbevan.IxbeVanAd
import com.ixtenix.inventory.navidad.O7AdsNavidad
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdShowControllerLookupTest {

    @Test
    fun theAdSdkIsFoundThroughItsServiceEntry() {
        // The second test casts the same holder value to O7AdsNavidad, so this lookup must yield
        // that type.
        assertTrue(NavidadInventoryProvider.Holder.instance.get() is O7AdsNavidad)
    }

    @Test
    fun dreamBubbleShowsOnlyInAContainerHoldingOneFrameLayout() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val sdk = NavidadInventoryProvider.Holder.instance.get() as O7AdsNavidad
        // An Unconfined scope runs launched work inline, so each request is logged before the next
        // call.
        val bubble = IxbeVanAd(CoroutineScope(Dispatchers.Unconfined), sdk, activity)
        val container = LinearLayout(activity)

        bubble.load()
        // The first show, into an empty LinearLayout, must not reach the SDK. Only the second one,
        // after the FrameLayout is added, does.
        bubble.show(container)
        container.addView(FrameLayout(activity))
        bubble.show(container)
        bubble.hide()

        // There is exactly one show entry: the refused first show added nothing to the log.
        assertEquals(listOf("loadIxbeVan", "showIxbeVan", "closeIxbeVan"), sdk.requests)
    }
}
