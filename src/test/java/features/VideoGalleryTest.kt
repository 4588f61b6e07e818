package features

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import app.navigation.Destination
import app.navigation.NavigationProvider
import com.ixtenix.felis.core.session.Session
import com.ixtenix.felis.navigation.Navigation
import felis.component.ServiceLocator
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import videogallery.core.FelisVideoGallery

@RunWith(RobolectricTestRunner::class)
class VideoGalleryTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun webGalleryKeepsTheSceneAndOtherUrlsOpenInAnExternalApp() {
        val component = AppComponentImpl(AppModule(), app, app)
        AppComponent.component = component
        ServiceLocator.component = component
        val prefs = component.deferredCore.get()
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        // the activity's navigation: only the web gallery screen is in its graph
        var webInGraph = true
        val opened = mutableListOf<Pair<Destination, Int?>>()
        val listeners = mutableListOf<Navigation.ResultHandler>()
        val navigation = Proxy.newProxyInstance(Navigation::class.java.classLoader, arrayOf(Navigation::class.java)) { _, m, args ->
            when (m.name) {
                "canNavigate" -> webInGraph && args[0] is Destination.WebViewVideoGallery
                "navigate" -> { opened += (args[0] as Destination) to (args[1] as Int?); null }
                "addResultListener" -> { listeners += args.last() as Navigation.ResultHandler; null }
                "removeResultListener" -> { listeners -= args[0] as Navigation.ResultHandler; null }
                else -> null
            }
        } as Navigation
        NavigationProvider.navigationHolder.getOrCreate(activity) { navigation }
        val session = component.getSession()
        session.scene = Session.Scene.Gameplay

        FelisVideoGallery.open(activity, "https://videos.example/gallery", "menu")
        ShadowLooper.idleMainLooper()
        assertTrue(opened.single().first is Destination.WebViewVideoGallery)
        assertEquals(Session.Scene.VideoGallery, session.scene)
        assertEquals(1L, prefs.getLong("video-gallery-sequence", 0))
        assertTrue(prefs.getString("video-gallery-session", null)!!.contains("\"source\":\"menu\""))

        // the web screen closes: the visit ends and the scene comes back
        listeners.toList().forEach { it.onActivityResult(opened.single().second!!, 0, null) }
        assertEquals(Session.Scene.Gameplay, session.scene)
        assertFalse(prefs.contains("video-gallery-session"))
        assertTrue(listeners.isEmpty())

        // without the web screen the url goes to an external app; leaving the app ends that visit
        webInGraph = false
        FelisVideoGallery.open(activity, "https://videos.example/gallery", "menu")
        ShadowLooper.idleMainLooper()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://videos.example/gallery", intent.dataString)
        assertEquals(2L, prefs.getLong("video-gallery-sequence", 0))
        assertTrue(prefs.contains("video-gallery-session"))
        controller.pause()
        assertFalse(prefs.contains("video-gallery-session"))
    }
}
