package app.consent

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.di.ComponentHolder
import com.ixtenix.compliance.api.Compliance
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import sdk.config.SdkConfig
import start.background
import start.foreground
import subject.info.SubjectContext

/**
 * Starts [compliance] (taken from the app component) as the program's start does in a debug build:
 * ComplianceUpdater.startCompliance inits it, then gives it the chosen country once a config is
 * there; the state is evaluated once the user has the app in the foreground. The compliance server is a local one (at the
 * stored backend host) that evaluates the subject to the rest-of-world rules with no collector to show.
 */
fun startCompliance(context: Context, compliance: Compliance): Compliance {
    // Age-limit check: the AGE evaluator with limit 13.
    val body = """{"aR":"ROTW","cC":[{"id":"AGE_LIMIT_PASSED","eL":[{"id":"AGE","p":{"AGE_LIMIT":"13"}}]}]}"""
    // The config requests go to the same host (and get an empty config), so the answer goes by path.
    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.startsWith("/rest/compliance/v1/evaluate")) MockResponse().setBody(body)
                else MockResponse().setBody("""{"gts":1}""")
        }
    }
    // The device is online.
    val manager = context.getSystemService(ConnectivityManager::class.java)!!
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    // The device has an advertising id with ad tracking not limited (kept in its settings, as on Fire OS).
    Settings.Secure.putString(context.contentResolver, "advertising_id", "ad-id")
    Settings.Secure.putInt(context.contentResolver, "limit_ad_tracking", 0)
    // A later run of the same build: the config's upgrade step keeps the stored host.
    context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE).edit()
        .putLong("versionCode", 1).commit()
    // FelisInitProvider makes the config (and its connectivity observer) on the main thread first.
    val component = AppComponent.instance as AppComponentImpl
    component.config.get()
    // The backend host is the stored one, as ServiceDiscovery keeps the host that answered (after
    // the stored preferences' migrations ran).
    (component.deferredCore.get() as SharedPreferences).edit()
        .putString("ServiceDiscovery.appBaseUrl", server.url("/").toString()).commit()
    // Statics outlive a test in the sandbox: the SDK graph is built anew as in a new process.
    ComponentHolder.instance = null
    compliance.init(context, SdkConfig("", "", null, "en", testMode = true))
    compliance.setCheckerCallback(SubjectContext(homeCountry = "SI"))
    // The subject gave a birth year over the age limit at the age gate.
    compliance.setRegulationId(1990)
    val user = foreground()
    // Until the state is in, the SDK is in protected mode and refuses the checks.
    val deadline = System.currentTimeMillis() + 10_000
    while (!compliance.complianceChecker.isAppRatingAllowed(null).allowed && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertEquals("ROTW", compliance.subjectDataSource.subjectId)
    assertTrue(compliance.complianceChecker.isAppRatingAllowed(null).allowed)
    // The user leaves the app: it goes back to the background.
    user.background()
    return compliance
}
