package features

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.config2.RecordingAnalytics
import app.navigation.Destination
import app.navigation4.DestinationUrlResolver
import app.navigation4.NavigationImpl
import app.navigation4.ResultHandler
import com.ixtenix.felis.navigation.Navigation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import permissions.external.ExternalPermissionProvider
import permissions.external.ExternalPermissionsRepository
import permissions.external.ExternalPermissionsRequestImpl
import permissions.external.PermissionExplanationFactory
import java.lang.reflect.Proxy

/** The permissions a test registers, served the way the host app's providers are found (ServiceLoader). */
class TestPermissionProvider : ExternalPermissionProvider {
    override fun load(arg: Unit) = Unit
    override fun getPermissions(activity: FragmentActivity) = permissions

    companion object {
        var permissions = listOf<String>()
    }
}

@RunWith(RobolectricTestRunner::class)
class NavigationAndPermissionsTest {

    @Test
    fun navigationResolvesDeepLinkTemplatesAgainstTheGraphAndAsksBackHandlersFirst() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        // as navigationFactory builds it, with screen capture off
        val resolver = DestinationUrlResolver(activity.applicationContext)
        val navigation = NavigationImpl(activity, resolver, ResultHandler(), null, dagger.Lazy { MainScope() })
        navigation.setContainer(container)

        assertEquals(
            "felis://navigation/web-view-videogallery?url=https%3A%2F%2Fa.b%2Fv%20g&sourceVendorId=O7VideoGallery",
            resolver.resolveUrl(Destination.WebViewVideoGallery("https://a.b/v g")),
        )
        assertTrue(navigation.canNavigate(Destination.ConfirmationDialog("Title", "Message")))
        assertFalse(navigation.canNavigate(Destination.DeepLink("felis://navigation/nowhere")))

        // on the start destination there is nothing to pop, unless a back handler takes the press
        assertFalse(navigation.popBackStack())
        var handled = 0
        navigation.addBackHandler(activity) { handled++; true }
        assertTrue(navigation.popBackStack())
        assertEquals(1, handled)
    }

    private class Harness(permissions: List<String>) {
        val navigated = mutableListOf<Pair<Destination, Int?>>()
        val analytics = RecordingAnalytics()
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).create()
        val activity: FragmentActivity = controller.get()
        val prefs = activity.getSharedPreferences("external", Context.MODE_PRIVATE)
        private val navigation = Proxy.newProxyInstance(
            Navigation::class.java.classLoader, arrayOf(Navigation::class.java)
        ) { _, m, args ->
            if (m.name == "navigate" && args?.get(0) is Destination) navigated += (args[0] as Destination) to (args[1] as Int?)
            null
        } as Navigation

        // as MainActivityComponent builds it
        val request = ExternalPermissionsRequestImpl(
            activity, activity.lifecycleScope, navigation, analytics,
            ExternalPermissionsRepository(Dispatchers.Unconfined, dagger.Lazy { prefs }),
            PermissionExplanationFactory(activity.applicationContext),
        )

        init {
            TestPermissionProvider.permissions = permissions
            controller.start().resume()
        }

        fun request(): () -> Throwable? {
            var done = false
            var error: Throwable? = null
            activity.lifecycleScope.launch {
                try { request.requestDangerousPermissions() } catch (e: Throwable) { error = e }
                done = true
            }
            ShadowLooper.idleMainLooper()
            return { ShadowLooper.idleMainLooper(); error ?: if (done) null else IllegalStateException("still waiting") }
        }
    }

    @Test
    fun externalPermissionsAreExplainedThenAskedOnceAndTheAnswerLogged() {
        val h = Harness(listOf(Manifest.permission.CAMERA))
        val outcome = h.request()

        val (dialog, requestCode) = h.navigated.single()
        val message = dialog.params!!["message"] as String
        assertTrue(message, message.contains("The camera lets you take photos in the app."))
        assertEquals("false", dialog.params!!["isCancelable"])

        // the user grants the permission in the system prompt that follows the OK button
        shadowOf(h.activity.application).grantPermissions(Manifest.permission.CAMERA)
        assertTrue(h.request.onActivityResult(requestCode!!, 1, Bundle()))
        assertEquals(null, outcome())
        assertEquals(listOf("permissions/external-permissions/${Manifest.permission.CAMERA}/yes"),
            h.analytics.events.map { "${it.groupId}/${it.eventId}/${it.param1}/${it.param2}" })

        // asked once: a later request shows nothing
        assertEquals(null, h.request()())
        assertEquals(1, h.navigated.size)
    }

    @Test
    fun moreThanFourPermissionsAreRefusedAndGrantedOnesAreNotAskedFor() {
        val five = listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALENDAR, Manifest.permission.ACCESS_FINE_LOCATION)
        assertTrue(Harness(five).request()() is IllegalStateException)

        val h = Harness(listOf(Manifest.permission.RECORD_AUDIO))
        shadowOf(h.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        assertEquals(null, h.request()())
        assertTrue(h.navigated.isEmpty())
        assertEquals(setOf(Manifest.permission.RECORD_AUDIO), h.prefs.getStringSet("ExternalPermissions.permissionsRequested", null))
    }
}
