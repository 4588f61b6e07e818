/*
 * Checks the global loading screen MainActivity shows while the engine loads. The purchase
 * disclaimer replaces the progress text on the first start only. Engine progress fills nine tenths
 * of the bar. A disclaimer flag in the older default preferences file carries over into the
 * loading screen's own file. startedLoading reports half progress and a progress text, then
 * returns the activity with its loading-screen placeholder.
 */
package features

import android.app.Application
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.ixtenix.coloring.R
import com.ixtenix.felis.MainActivity
import com.unity3d.player.UnityPlayer
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import start.awaitMain
import start.startedMainActivity

@RunWith(RobolectricTestRunner::class)
class GlobalLoadingScreenTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()

    @Before fun activityContexts() { System.setProperty("robolectric.createActivityContexts", "true") }
    @After fun plainContexts() { System.clearProperty("robolectric.createActivityContexts"); server.shutdown() }

    /** A start of the program up to the engine's loading, which sets the progress text; the loading screen's place. */
    private fun startedLoading(): Pair<MainActivity, ViewGroup> {
        val activity = startedMainActivity(server, open = false)
        // Half progress and the text "Loading" with 1 and 2, as the engine reports them during its
        // load.
        activity.getLoadingScreen().setProgress(0.5f)
        activity.getLoadingScreen().setProgressText("Loading", 1, 2)
        ShadowLooper.idleMainLooper()
        return activity to activity.findViewById<ViewGroup>(R.id.loadingScreenPlaceholder)!!
    }

    private fun ViewGroup.title() = findViewById<TextView>(R.id.outlineTxt)!!.text.toString()

    @Test
    fun firstRunShowsThePurchaseDisclaimerInsteadOfProgressTextOnceThenProgressText() {
        val (activity, placeholder) = startedLoading()
        assertEquals(app.getString(R.string.fls_loading_screen_iap_warning), placeholder.title())
        assertEquals(View.VISIBLE, placeholder.findViewById<View>(R.id.progressBar)!!.visibility)

        // Called before the post-loading dialog is shown, so the engine message sent when it
        // closes can be observed.
        activity.readyToReceiveMessages()
        activity.getLoadingScreen().showPostLoadingDialog()
        awaitMain { UnityPlayer.messages.any { it.method == "_OnPostLoadingDialogClosed" } }
        // Once the dialog closes, the placeholder's first child is hidden and the screen no longer
        // reports showing.
        assertEquals(View.GONE, placeholder.getChildAt(0).visibility)
        assertFalse(activity.getLoadingScreen().isShowing())

        // the next start: the disclaimer was shown once, so the progress text is shown
        assertEquals("Loading", startedLoading().second.title())
    }

    @Test
    fun theEnginesLoadingProgressFillsNineTenthsOfTheBar() {
        val fill = startedLoading().second.findViewById<View>(R.id.progressBarFill)!!
        // Idles a second of looper time so any fill animation finishes before its position is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // half of the engine's loading shows 0.45 of the fill; the post-loading step fills the last tenth
        assertEquals(0.45f, 1 + fill.translationX / fill.width, 0.001f)
    }

    @Test
    fun aDisclaimerTheOlderPreferencesMarkShownIsNotShownAgain() {
        // commit writes synchronously, so the flag is stored before the activity starts.
        app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE)
            .edit().putBoolean("iapDisclaimerShown", true).commit()
        assertEquals("Loading", startedLoading().second.title())
        // The older flag is carried into the screen's own preferences as
        // LoadingScreen.showIapDisclaimer. Reading it with a default of false passes only if it
        // was written as true.
        assertTrue(app.getSharedPreferences("FelisGlobalLoadingScreen", Context.MODE_PRIVATE)
            .getBoolean("LoadingScreen.showIapDisclaimer", false))
    }
}
