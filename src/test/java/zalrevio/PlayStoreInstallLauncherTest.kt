/*
 * Checks that PlayStoreInstallLauncher opens a game's page in the Play Store app only when that
 * app resolves the view intent. setUp installs a minimal AppComponent whose environment info
 * answers just the app id, then builds a resumed FragmentActivity. The first test registers a
 * resolver for the exact store intent and inspects the started intent. The second test registers
 * none and expects nothing started.
 */
package zalrevio

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.component2.AppComponent
import app.device.EnvironmentInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayStoreInstallLauncherTest {
    /** AppComponentImpl is not in the build yet; the launcher only reads the app id. */
    private class AppOnlyComponent : AppComponent() {
        /**
         * A JDK dynamic proxy stands in for EnvironmentInfo. The Kotlin property appId is read
         * through getAppId, which returns the host id. Any other method throws with that method's
         * name.
         */
        private val info = java.lang.reflect.Proxy.newProxyInstance(
            EnvironmentInfo::class.java.classLoader, arrayOf(EnvironmentInfo::class.java)
        ) { _, method, _ -> if (method.name == "getAppId") "com.ixtenix.coloring.host" else throw UnsupportedOperationException(method.name) } as EnvironmentInfo
        override fun getEnvironmentInfo() = info
        /**
         * The remaining getters throw, so any use of them by the launcher ends the test with that
         * exception.
         */
        override fun getAdConfig() = throw UnsupportedOperationException()
        override fun getConfig() = throw UnsupportedOperationException()
        override fun getApplicationScope() = throw UnsupportedOperationException()
        override fun getApplicationDispatcher() = throw UnsupportedOperationException()
        override fun getPreferences() = throw UnsupportedOperationException()
        override fun getDefaultScope() = throw UnsupportedOperationException()
        override fun getDefaultDispatcher() = throw UnsupportedOperationException()
        override fun getIoScope() = throw UnsupportedOperationException()
        override fun getMainScope() = throw UnsupportedOperationException()
        override fun getMainDispatcher() = throw UnsupportedOperationException()
        override fun getSingleThreadDispatcher() = throw UnsupportedOperationException()
        override fun getSession() = throw UnsupportedOperationException()
    }

    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() {
        // The component is global state, so every test sets it before the activity is built.
        AppComponent.component = AppOnlyComponent()
        // setup() takes the activity through create, start and resume before the launcher uses it.
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @Test
    fun opensTheGameInThePlayStoreAppWithOverlayAndCaller() {
        val storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/d?id=com.example.game"))
            .setPackage("com.android.vending")
        val store = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" }
        }
        // The package manager now resolves this exact intent, with its data and store package, to
        // the store app. Without that entry the launcher finds no store.
        shadowOf(activity.packageManager).addResolveInfoForIntent(storeIntent, store)

        PlayStoreInstallLauncher().launch(activity, "com.example.game")

        // Gives the intent the launcher started, or null when no activity was started.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("com.android.vending", started.`package`)
        assertEquals("https://play.google.com/d?id=com.example.game", started.dataString)
        // The extras must be overlay=true and callerId equal to the app id from the proxy.
        assertTrue(started.getBooleanExtra("overlay", false))
        assertEquals("com.ixtenix.coloring.host", started.getStringExtra("callerId"))
    }

    @Test
    fun withoutThePlayStoreAppNothingIsStarted() {
        // No ResolveInfo is registered here, so the store intent resolves to nothing.
        PlayStoreInstallLauncher().launch(activity, "com.example.game")

        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
