package start

import android.app.Application
import android.net.Uri
import android.provider.Settings
import android.webkit.WebResourceRequest
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.config3.ConfigResult
import app.di.ComponentHolder
import com.ixtenix.felis.MainActivity
import com.ixtenix.felis.billing.api.FelisBillingInitProvider
import com.ixtenix.felis.core.FelisInitProvider
import com.ixtenix.felis.errorreporting.ErrorReportingInitProvider
import compliance.storage.ComplianceStorage
import java.io.File
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import app.compliance.callbacks.ComplianceImpl as Core

/**
 * The compliance pages load the bundled page (src/main/assets/o7compliance/index.html), and the
 * results its script builds (here with the payload trimmed to what the app keeps) are taken.
 */
@RunWith(RobolectricTestRunner::class)
class CompliancePageTest {

    @Before fun activityContexts() { System.setProperty("robolectric.createActivityContexts", "true") }
    @After fun tearDown() { System.clearProperty("robolectric.createActivityContexts") }

    private fun idleUntil(condition: () -> Boolean) {
        for (i in 1..100) { if (condition()) break; ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        assertTrue(condition())
    }

    /** The stored module config of an earlier run: the age gate to show, two editable collectors, the age limit 13. */
    private val config = """"aR":"ROTW","sPC":[{"id":"ageGate","e":true,"s":true,"sId":"age-gate"},""" +
        """{"id":"privacyPrefs","e":true,"sId":"privacy-settings","p":{"personalisedAds":true,"O7Compliance_OptOut":false}}],""" +
        """"cC":[{"id":"AGE_LIMIT_PASSED","eL":[{"id":"AGE","p":{"AGE_LIMIT":"13"}}]}]"""

    @Test
    fun theEnginesAgeGateLoadsTheBundledPageAndThePagesAgeGateSettingsAndCollectorResultsAreTaken() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The device has an advertising id with ad tracking not limited (kept in its settings, as on Fire OS).
        Settings.Secure.putString(app.contentResolver, "advertising_id", "ad-id")
        Settings.Secure.putInt(app.contentResolver, "limit_ad_tracking", 0)
        val server = MockWebServer().apply { dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                if (request.path!!.startsWith("/rest/compliance/v1/evaluate")) "{$config}" else """{"gts":5}""")
        } }
        laterRunOnline(app, server)
        File(app.filesDir, ComplianceStorage.fileName).writeText("""{"cMC":{$config}}""")
        Robolectric.buildContentProvider(ErrorReportingInitProvider::class.java).create()
        Robolectric.buildContentProvider(FelisBillingInitProvider::class.java).create()
        Robolectric.buildContentProvider(FelisInitProvider::class.java).create()
        val appConfig = (AppComponent.instance as AppComponentImpl).config.get()
        idleUntil { appConfig.getConfigState().value == ConfigResult.Success }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val binding = activity.getComplianceManagerWrapper()
        val manager = ComponentHolder.appComponent.webViewManagerProvider.get()
        fun url() = manager.getWebView()?.let { shadowOf(it).lastLoadedUrl }.orEmpty()

        // The engine asks for the age gate: the bundled page is loaded, and the program's web client serves it.
        binding.collectUserCompliancePreferences()
        idleUntil { url().isNotEmpty() }
        assertTrue(url(), url().startsWith("https://appassets.androidplatform.net/assets/o7compliance/index.html?"))
        assertTrue(url(), url().endsWith("#age-gate/"))
        val webView = manager.getWebView()!!
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url())
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val page = shadowOf(webView).webViewClient.shouldInterceptRequest(webView, request)!!
        assertEquals("text/html", page.mimeType)
        assertTrue(page.data.bufferedReader().readText().contains("complianceBridge.getComplianceModuleData();"))

        // The player gives 1990: the birth year is stored, and the settings can show.
        manager.getWebAppInterface()!!.onShown("""{"screenId":"age-gate","background":"#FFFFFF"}""")
        manager.getWebAppInterface()!!.onResult("""{"t":"ageGate","rT":"success","p":{$config,""" +
            """"lS":{"O7Compliance_BirthYear":1990,"O7Compliance_AgeLimitPassed":true},"sP":{"ageGate":{"v":"undefined","t":1,"r":{"birthYear":1990}}}}}""")
        idleUntil { binding.canShowCompliancePreferencesSettings() }
        assertEquals(1990, (com.a11.compliance.api.Compliance.instance as Core).sharedPreferences.getBirthYear())

        // The settings page lists both collectors; the player picks the form, whose data the page gets next,
        // and saves it as the page's form() sends it: the answers in sP and the values to store in lS.
        fun saveForm(optOut: Boolean) {
            binding.showCompliancePreferencesSettings()
            idleUntil { url().endsWith("#preference-settings/") }
            manager.getWebAppInterface()!!.onShown("""{"screenId":"preference-settings","background":"#FFFFFF"}""")
            manager.getWebAppInterface()!!.onResult("""{"t":"preference-settings","rT":"success","p":{$config,"sPCID":"privacyPrefs"}}""")
            idleUntil { url().startsWith("javascript:compliance.onComplianceModuleData(\"{\\\"t\\\":\\\"privacyPrefs\\\"") }
            val values = """{"personalisedAds":${!optOut},"O7Compliance_OptOut":$optOut}"""
            manager.getWebAppInterface()!!.onResult("""{"t":"privacyPrefs","rT":"success","p":{$config,"lS":$values,""" +
                """"sP":{"privacyPrefs":{"v":"undefined","t":2,"r":$values}}}}""")
            idleUntil { manager.getWebView() == null }
            assertTrue(File(app.filesDir, ComplianceStorage.fileName).readText().contains(""""r":$values"""))
        }

        // Opting out fails the personalised checks; saving the form again without it passes them.
        saveForm(optOut = true)
        idleUntil { !binding.isCompliant("INTEREST_BASED_ADS", "AdMob") }
        assertFalse(binding.isCompliant("THIRD_PARTY_ANALYTICS", "Firebase"))
        saveForm(optOut = false)
        idleUntil { binding.isCompliant("INTEREST_BASED_ADS", "AdMob") }
        assertTrue(binding.isCompliant("THIRD_PARTY_ANALYTICS", "Firebase"))
        activity.finish()
        server.shutdown()
    }
}
