/*
 * Starts MainActivity in the app's start order and checks how a screen over the game affects the
 * engine and the banner. Opening a confirmation dialog pauses the UnityPlayer and hides the banner
 * ad. Closing it with the back key or navigateUp resumes the player and shows the banner again.
 * The test also checks that a registered back handler receives the back key before the dialog is
 * popped.
 */
package features

import android.app.Application
import android.view.KeyEvent
import android.view.ViewGroup
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import app.navigation.Destination
import com.ixtenix.felis.MainActivity
import com.ixtenix.felis.billing.api.FelisBillingInitProvider
import com.ixtenix.felis.core.FelisInitProvider
import com.ixtenix.felis.errorreporting.ErrorReportingInitProvider
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityNavigationTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    // Activities get real activity contexts, which (as on a device) carry a display.
    @Before fun activityContexts() { System.setProperty("robolectric.createActivityContexts", "true") }
    @After fun plainContexts() { System.clearProperty("robolectric.createActivityContexts") }

    /**
     * Three rounds of a short sleep followed by idling the main looper let work posted from other
     * threads reach the main thread before the next assertion.
     */
    private fun idle() { repeat(3) { Thread.sleep(50); ShadowLooper.idleMainLooper() } }

    @Test
    fun aScreenAboveTheGamePausesTheEngineAndHidesTheBannerUntilBackClosesIt() {
        AppComponent.component = AppComponentImpl(AppModule(), app, app)
        Robolectric.buildContentProvider(ErrorReportingInitProvider::class.java).create()
        Robolectric.buildContentProvider(FelisBillingInitProvider::class.java).create()
        Robolectric.buildContentProvider(FelisInitProvider::class.java).create()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The player must be exactly one direct child of the content view; single() fails if there
        // are none or several.
        val player = activity.findViewById<ViewGroup>(android.R.id.content)!!.children.filterIsInstance<UnityPlayer>().single()
        idle()
        val adManager = activity.getAdManager()
        adManager.isBannerAdVisible = true
        assertEquals(false, player.isPaused)

        // a dialog over the game turns back on: the engine pauses and the banner hides
        activity.navigation.navigate(Destination.ConfirmationDialog("Title", "Message", "OK"), 3)
        idle()
        assertEquals(true to false, player.isPaused to adManager.isBannerAdVisible)

        // a back handler takes the back key first; without it the key pops the dialog
        var handled = 0
        // The handler consumes only its first call: handled goes from 0 to 1 and it returns true.
        // On the second call it returns false, so that press falls through and pops the dialog,
        // leaving handled at 2.
        activity.navigation.addBackHandler(activity) { handled++ == 0 }
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        assertTrue(activity.dispatchKeyEvent(back))
        assertEquals(true, player.isPaused)
        assertTrue(activity.dispatchKeyEvent(back))
        idle()
        assertEquals(false to true, player.isPaused to adManager.isBannerAdVisible)
        assertEquals(2, handled)

        // navigating up closes a dialog too
        activity.navigation.navigate(Destination.ConfirmationDialog("Title", "Message", "OK"), 3)
        idle()
        activity.navigation.navigateUp()
        idle()
        assertEquals(false to true, player.isPaused to adManager.isBannerAdVisible)
    }
}
