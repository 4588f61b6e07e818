/*
 * Covers the video gallery's timing and its two ways of opening. One test times a Tracker on
 * Robolectric's clock. The other opens the gallery from MainActivity and checks the navigation
 * destination, the session scene and the visit record kept in the core preferences. It then
 * removes the web screen from the navigation graph so that the same call starts an ACTION_VIEW
 * intent, and pausing the activity ends that visit. The preferences' sequence counter carries
 * across both opens, so its expected values depend on their order.
 */
package features

import android.content.Intent
import android.os.SystemClock
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import androidx.test.platform.app.InstrumentationRegistry
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.navigation4.NavigationImpl
import com.ixtenix.coloring.R
import com.ixtenix.felis.core.session.Session
import com.ixtenix.felis.videogallery.core.tracker.model.Tracker
import felis.component.ServiceLocator
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.awaitMain
import start.startedMainActivity

@RunWith(RobolectricTestRunner::class)
class VideoGalleryTest {
    private val server = MockWebServer()

    @Before fun activityContexts() { System.setProperty("robolectric.createActivityContexts", "true") }
    @After fun plainContexts() { System.clearProperty("robolectric.createActivityContexts"); server.shutdown() }

    @Test
    fun aTimerCountsEachSpanOnce() {
        val tracker = Tracker()
        // In Robolectric's default paused looper mode, SystemClock.sleep advances the simulated
        // clock, so each span is exactly 500 ms.
        SystemClock.sleep(500)
        tracker.updateElapsedTime()
        SystemClock.sleep(500)
        tracker.updateElapsedTime()
        // Each update adds only the time since the previous one: 500 + 500 = 1000, whereas
        // counting the second span from creation would give 1500.
        assertEquals(1000L, tracker.elapsedTime)
    }

    @Test
    fun webGalleryKeepsTheSceneAndOtherUrlsOpenInAnExternalApp() {
        val main = startedMainActivity(server)
        // These are the same preferences the gallery writes its sequence and visit record to.
        val prefs = (AppComponent.component as AppComponentImpl).deferredCore.get()
        val session = ServiceLocator.session
        val navController = (main.navigation as NavigationImpl).navController

        // the engine opens the gallery: MainActivity's graph has the web gallery screen
        main.openVideoGallery("https://videos.example/gallery", "menu")
        awaitMain { navController.currentDestination?.id == R.id.felis_navigation_web_view_videogallery }
        assertEquals(R.id.felis_navigation_web_view_videogallery, navController.currentDestination?.id)
        assertEquals(Session.Scene.VideoGallery, session.scene)
        // The sequence counts opens: 1 after this first open and 2 after the second one below.
        assertEquals(1L, prefs.getLong("video-gallery-sequence", 0))
        // The visit record is stored as JSON that carries the source passed to openVideoGallery.
        assertTrue(prefs.getString("video-gallery-session", null)!!.contains("\"source\":\"menu\""))

        // the screen's close button: the visit ends and the scene comes back
        val host = main.supportFragmentManager.findFragmentById(R.id.felis_navigation_host_fragment) as NavHostFragment
        // After navigating, the gallery screen is the host's primary navigation fragment, and its
        // close button ends the visit.
        host.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById<View>(R.id.webview_button_close)!!.performClick()
        awaitMain { session.scene == Session.Scene.Gameplay }
        assertEquals(Session.Scene.Gameplay, session.scene)
        assertFalse(prefs.contains("video-gallery-session"))

        // a graph without the web screen: the url goes to an external app; leaving the app ends that visit
        navController.graph.remove(navController.graph.findNode(R.id.felis_navigation_web_view_videogallery)!!)
        main.openVideoGallery("https://videos.example/gallery", "menu")
        var intent: Intent? = null
        // nextStartedActivity removes the intent as it returns it, so the intent is kept in a
        // variable for the checks below.
        awaitMain { intent = shadowOf(main).nextStartedActivity; intent != null }
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        assertEquals("https://videos.example/gallery", intent!!.dataString)
        assertEquals(2L, prefs.getLong("video-gallery-sequence", 0))
        // The second open writes a new visit record, which the pause below removes.
        assertTrue(prefs.contains("video-gallery-session"))
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        assertFalse(prefs.contains("video-gallery-session"))
    }
}
