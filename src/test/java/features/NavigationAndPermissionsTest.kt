/*
 * Tests NavigationImpl built directly on a plain FragmentActivity, and
 * ExternalPermissionsRequestImpl fed by TestPermissionProvider. The navigation test checks that
 * destinations resolve to percent-encoded felis URLs and that unknown deep links cannot be
 * navigated. It also checks that a back press on the start destination reaches a back handler. The
 * permission test checks that five registered permissions are refused even when all are granted,
 * and that a single permission ends up in the external preferences.
 */
package features

import android.Manifest
import android.content.Context
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import app.navigation.NavigationProvider
import app.navigation.Destination
import app.navigation4.DestinationUrlResolver
import app.navigation4.NavigationImpl
import app.navigation4.ResultHandler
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

/** The permissions a test registers, served the way the host app's providers are found (ServiceLoader). */
class TestPermissionProvider : ExternalPermissionProvider {
    override fun load(arg: Unit) = Unit
    override fun getPermissions(activity: FragmentActivity) = permissions

    companion object {
        /**
         * The list is shared by every instance and keeps its last value until a Harness assigns it
         * again.
         */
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

        // The inner URL is percent-encoded, with the space as %20, and a sourceVendorId parameter
        // is appended.
        assertEquals(
            "felis://navigation/web-view-videogallery?url=https%3A%2F%2Fa.b%2Fv%20g&sourceVendorId=O7VideoGallery",
            resolver.resolveUrl(Destination.WebViewVideoGallery("https://a.b/v g")),
        )
        assertTrue(navigation.canNavigate(Destination.ConfirmationDialog("Title", "Message")))
        // A deep link that matches nothing in the graph cannot be navigated to.
        assertFalse(navigation.canNavigate(Destination.DeepLink("felis://navigation/nowhere")))

        // on the start destination there is nothing to pop, unless a back handler takes the press
        assertFalse(navigation.popBackStack())
        var handled = 0
        navigation.addBackHandler(activity) { handled++; true }
        // The handler returns true, so popBackStack reports the press as handled even though the
        // stack has nothing to pop.
        assertTrue(navigation.popBackStack())
        assertEquals(1, handled)
    }

    /** The permission request as MainActivityComponent builds it for an activity, with [permissions] registered. */
    private class Harness(permissions: List<String>) {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).create()
        val activity: FragmentActivity = controller.get()
        val prefs = activity.getSharedPreferences("external", Context.MODE_PRIVATE)
        /**
         * Each harness also installs its fresh component in the static AppComponent.component.
         */
        val component = AppComponentImpl(AppModule(), activity.application, activity.application).also { AppComponent.component = it }
        val request = ExternalPermissionsRequestImpl(
            activity, activity.lifecycleScope, NavigationProvider.getNavigation(activity), component.getAdConfig(),
            ExternalPermissionsRepository(Dispatchers.Unconfined, dagger.Lazy { prefs }),
            PermissionExplanationFactory(activity.applicationContext),
        )

        /**
         * This runs after all the properties above. The request therefore already exists when the
         * provider's list is set, and the activity is started and resumed only after that.
         */
        init {
            TestPermissionProvider.permissions = permissions
            controller.start().resume()
        }

        /** Runs the request; gives its outcome, or null while it waits. */
        fun request(): Result<Unit>? {
            var outcome: Result<Unit>? = null
            // The coroutine runs on the activity's scope, and idling the main looper lets it run
            // until it finishes or suspends. If the request is still waiting, outcome stays null.
            activity.lifecycleScope.launch { outcome = runCatching { request.requestDangerousPermissions() } }
            ShadowLooper.idleMainLooper()
            return outcome
        }
    }

    @Test
    fun moreThanFourPermissionsAreRefusedAndGrantedOnesAreNotAskedFor() {
        val five = listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALENDAR, Manifest.permission.ACCESS_FINE_LOCATION)
        // all granted: five registered are still too many; one granted is not asked for (the request returns at once) and is stored as requested
        val h = Harness(five)
        shadowOf(h.activity.application).grantPermissions(*five.toTypedArray())
        assertTrue(h.request()!!.exceptionOrNull() is IllegalStateException)
        val one = Harness(listOf(Manifest.permission.RECORD_AUDIO))
        assertTrue(one.request()!!.isSuccess)
        assertEquals(setOf(Manifest.permission.RECORD_AUDIO), one.prefs.getStringSet("ExternalPermissions.permissionsRequested", null))
    }
}
