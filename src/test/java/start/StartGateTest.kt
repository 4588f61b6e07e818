package start

import android.Manifest
import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.ixtenix.felis.ui.dialog.ConfirmationDialogFragment
import org.junit.Assert.assertFalse
import org.robolectric.Shadows.shadowOf
import app.config3.ConfigResult
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import android.content.res.Resources
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.di.ComponentHolder
import app.component2.AppComponentImpl
import com.bugsnag.android.Bugsnag
import com.ixtenix.coloring.R
import com.ixtenix.felis.MainActivity
import com.ixtenix.felis.billing.api.FelisBillingInitProvider
import com.ixtenix.felis.core.FelisInitProvider
import com.ixtenix.felis.errorreporting.ErrorReportingInitProvider
import com.unity3d.player.UnityPlayer
import ads.AdsModule
import app.compliance.callbacks.ComplianceImpl as Core
import app.ads.inventory.InventoryFactory
import app.ads.inventory.InventoryRegistry
import com.ixtenix.felis.authentication.AuthenticationDelegate
import com.ixtenix.inventory.navidad.O7AdsNavidad
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import playgames.PlayGamesAuthentication

/** A build for the China store group: felis_app_store_group is "chinageneral". */
class ChinaStoreApp : NewProcessApplication() {
    private val china by lazy {
        val base = super.getResources()
        @Suppress("DEPRECATION")
        object : Resources(base.assets, base.displayMetrics, base.configuration) {
            override fun getString(id: Int): String =
                if (id == R.string.felis_app_store_group) "chinageneral" else super.getString(id)
        }
    }
    override fun getResources(): Resources = china
}

@RunWith(RobolectricTestRunner::class)
@Config(application = ChinaStoreApp::class)
class StartGateTest {

    @Before fun activityContexts() { System.setProperty("robolectric.createActivityContexts", "true") }

    @After
    fun tearDown() {
        System.clearProperty("robolectric.createActivityContexts")
        // The sign-in stand-in's account is static: gone again, as in a new process.
        listOf("deviceAccount", "player").forEach {
            PlayGamesAuthentication::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
    }

    private fun idle() = repeat(10) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
    private fun idleUntilStep(step: String) { for (i in 1..40) { if (step in steps()) break; idle() } }
    private fun steps() = Bugsnag.getClient().breadcrumbs.map { it.message }
        .filter { it.startsWith("[LorneTia] ") }.map { it.removePrefix("[LorneTia] ") }

    /** A later run of the China build: the backend (a local server) at the stored host, the config in. */
    private fun startWithConfig(server: MockWebServer) {
        val app = ApplicationProvider.getApplicationContext<Application>()
        laterRunOnline(app, server)
        Robolectric.buildContentProvider(ErrorReportingInitProvider::class.java).create()
        Robolectric.buildContentProvider(FelisBillingInitProvider::class.java).create()
        Robolectric.buildContentProvider(FelisInitProvider::class.java).create()
        // androidx.startup's provider brings up the process lifecycle, which MainActivity moves.
        Robolectric.buildContentProvider(androidx.startup.InitializationProvider::class.java).create()
        // The config (with its ads settings) is in before the game starts.
        val config = (AppComponent.instance as AppComponentImpl).config.get()
        for (i in 1..100) { if (config.getConfigState().value == ConfigResult.Success) break; idle() }
        UnityPlayer.messages.clear()
        Bugsnag.getClient().breadcrumbs.clear()
        // The program registers no extra permissions (a test's may linger).
        features.TestPermissionProvider.permissions = emptyList()
    }

    @Test
    fun theChinaStartGateRunsConsentPermissionsSignInAndSplashThenTheAgeChecksHeartbeatAndPermissions() {
        // The config lets the start wait up to 5 s for the splash ad.
        val backend = LocalBackend("""{"gts":5,"ad":{"aC":{},"sALWT":5}}""")
        startWithConfig(backend.server)
        // A returning player: the privacy consent was given, and the device has a game account.
        (com.a11.compliance.api.Compliance.instance as Core).sharedPreferences.saveSetting(true, "O7Compliance_IsPrivacyConsentPassed")
        PlayGamesAuthentication.addDeviceAccount("player-1", "Player")
        // The host app registers the camera: after the consent the gate explains it, then the system asks.
        features.TestPermissionProvider.permissions = listOf(Manifest.permission.CAMERA)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.felis_navigation_host_fragment) as NavHostFragment
        fun dialogs() = host.childFragmentManager.fragments.filterIsInstance<ConfirmationDialogFragment>()
        awaitMain { dialogs().any { it.dialog?.isShowing == true } }
        val explanation = dialogs().single()
        val view = explanation.dialog!!.window!!.decorView
        val message = view.findViewById<TextView>(R.id.tv_message)!!.text.toString()
        assertTrue(message, message.contains(activity.getString(R.string.fls_permission_external_explanation_camera)))
        assertFalse(explanation.isCancelable)
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        view.findViewById<View>(R.id.btn_positive)!!.performClick()
        idleUntilStep("Automatic sign in")
        val sdk = InventoryRegistry.listeners.getOrCreate(activity, InventoryFactory<AdsModule>(activity, 0)).provider as O7AdsNavidad
        assertEquals(
            listOf(
                "Running onStart() (china: true)...", "Trying to display Privacy Consent", "Request external permissions",
                "Initialize authentication", "Initialize authentication success", "Splash ad load fail", "onStart() completed",
                "Automatic sign in",
            ),
            steps()
        )
        assertTrue(AuthenticationDelegate.isSignedIn())
        // The splash ad was asked of the ad SDK before the start was done (it has none to give).
        assertTrue(sdk.requests.toString(), "load" in sdk.requests)

        // The player signs out during loading; the device stays connected to the games service.
        AuthenticationDelegate.signOut(activity)
        // The engine's loading is done: the post-loading step runs the gate's end, then lets the engine on.
        activity.readyToReceiveMessages()
        activity.getLoadingScreen().showPostLoadingDialog()
        idleUntilStep("onFinish() completed")
        assertEquals(
            listOf(
                "Running onFinish()...", "Manual sign in", "Passing user birth year to compliance", "AAS - verify user",
                "AAS - check device local time", "AAS - check if user is blocked from playing",
                "AAS - show playable dialog for minors, and wait for user confirm.", "Enable heartbeat", "onFinish() completed",
            ),
            steps().takeLast(9)
        )
        assertTrue(AuthenticationDelegate.isSignedIn())
        assertTrue(UnityPlayer.messages.any { it.method == "_OnPostLoadingDialogClosed" })
        // The answer is logged; the end of the gate asked nothing again.
        backend.event("permissions/external-permissions") { it.getString("p1") == Manifest.permission.CAMERA && it.getString("p2") == "yes" }
        assertTrue(dialogs().isEmpty())
        backend.server.shutdown()
    }

    @Test
    fun aFirstChinaStartShowsThePrivacyConsentPageAtOnceAndGoesOnOnceItIsGiven() {
        val server = MockWebServer().apply { dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody("""{"gts":5}""")
        } }
        startWithConfig(server)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val manager = ComponentHolder.appComponent.webViewManagerProvider.get()
        for (i in 1..40) { if (manager.getWebView()?.let { shadowOf(it).lastLoadedUrl } != null) break; idle() }
        // On a China build the page does not wait for the uid.
        val url = shadowOf(manager.getWebView()).lastLoadedUrl
        assertTrue(url, url.startsWith("https://appassets.androidplatform.net/assets/o7compliance/index.html?"))
        assertTrue(url, url.endsWith("#privacy-consent/"))
        assertEquals(listOf("Running onStart() (china: true)...", "Trying to display Privacy Consent"), steps())
        // The page asks for its data: the China build's PIPL consent collector.
        manager.getWebAppInterface()!!.getComplianceModuleData()
        fun data() = shadowOf(manager.getWebView()).lastLoadedUrl
        for (i in 1..40) { if (data().startsWith("javascript:")) break; idle() }
        val data = data()
        assertTrue(data, data.startsWith("javascript:compliance.onComplianceModuleData(\"{\\\"t\\\":\\\"piplConsent\\\""))

        // The page shows the privacy consent, and the player agrees: it is stored and the gate goes on.
        manager.getWebAppInterface()!!.onShown("""{"screenId":"privacy-consent","background":"#FFFFFF"}""")
        manager.getWebAppInterface()!!.onResult("""{"t":"piplConsent","rT":"success","p":{"sPC":[{"id":"piplConsent","s":true,"sId":"privacy-consent",""" +
            """"p":{"countryCode":"CN"}}],"lS":{"hasPIPLConsent":true},"sP":{"piplConsent":{"v":"undefined","t":1,"r":{"hasPIPLConsent":true}}}}}""")
        idleUntilStep("Initialize authentication")
        assertTrue((com.a11.compliance.api.Compliance.instance as Core).sharedPreferences.isPrivacyConsentPassed())
        assertEquals("Request external permissions", steps()[2])
        activity.finish()
        server.shutdown()
    }
}
