/*
 * Drives the compliance graph's preference collector from a cached module file that asks for one
 * age-gate collector, calling the web page's callbacks directly on the JavaScript bridge. The
 * component() helper writes that cache and builds the ComplianceAppComponent with listeners that
 * record calls and consent events. It then publishes the component through ComponentHolder, which
 * the @After method clears. The first test follows a page from load through shown to a stored
 * result. The second shows a refused privacy consent finishing the activity without any listener
 * call.
 */
package app.di

import ads.settings.AdvertisingConfig
import ads.settings.AdvertisingIdProvider
import ads.settings.ConsentListener
import analytics3.BaseAnalytics
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import app.compliance.callbacks.SettingsValue
import app.component2.AppComponent
import app.consent.model.ConsentInfo
import app.preference.ComplianceCallback
import app.preference.PreferenceCollectorListener
import app.state.PreferenceStateListener
import com.a11.compliance.core.renderer.ComplianceWebViewActivity
import compliance.storage.ComplianceStorage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class PreferenceCollectionTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Filled by the listeners in call order: "success" and "finished" come from the collector
     * listener, and "closed" comes from the compliance callback.
     */
    private val calls = mutableListOf<String>()
    private val events = java.util.Collections.synchronizedList(mutableListOf<ConsentInfo>())

    @After
    fun forgetComponent() {
        // Clearing the holder keeps one test's component from being found by the next test.
        ComponentHolder.instance = null
    }

    /** The core component answers only the dispatchers the compliance graph asks it for. */
    private val core = object : AppComponent() {
        // Unconfined runs default-dispatcher work inline in the caller, and Main.immediate runs
        // main work at once when already on the main thread, so most steps finish within the
        // test's looper idles. Every other getter throws, so any dependency on it ends the test
        // with an exception.
        override fun getDefaultDispatcher(): CoroutineDispatcher = Dispatchers.Unconfined
        override fun getMainDispatcher(): CoroutineDispatcher = Dispatchers.Main.immediate
        override fun getAdConfig(): BaseAnalytics = throw UnsupportedOperationException()
        override fun getConfig() = throw UnsupportedOperationException()
        override fun getApplicationScope(): CoroutineScope = throw UnsupportedOperationException()
        override fun getApplicationDispatcher(): CoroutineDispatcher = throw UnsupportedOperationException()
        override fun getEnvironmentInfo() = throw UnsupportedOperationException()
        override fun getPreferences() = throw UnsupportedOperationException()
        override fun getDefaultScope(): CoroutineScope = throw UnsupportedOperationException()
        override fun getIoScope(): CoroutineScope = throw UnsupportedOperationException()
        override fun getMainScope(): CoroutineScope = throw UnsupportedOperationException()
        override fun getSingleThreadDispatcher(): CoroutineDispatcher = throw UnsupportedOperationException()
        override fun getSession() = throw UnsupportedOperationException()
    }

    /**
     * The cache is written before the component is built, since the collector list is read from
     * it. "cMC" holds region "GDPR" and one pending collector "ageGate" with screen id "age-gate"
     * and query param theme=dark. These become the page URL's query and fragment.
     */
    private fun component(): ComplianceAppComponent {
        // The cached module data names one collector still to be shown.
        File(context.filesDir, ComplianceStorage.fileName).writeText(
            """{"cMC":{"aR":"GDPR","sPC":[{"id":"ageGate","s":true,"sId":"age-gate","qP":{"theme":"dark"}}]}}"""
        )
        // "publisher-1" reappears below as the uid in the page URL.
        val settings = SettingsValue(
            AdvertisingConfig("publisher-1", null, "owner", "en", AdvertisingIdProvider.DISABLE, isAgeRestrictedUser = false)
        )
        return ComplianceAppComponent(
            context, core,
            object : PreferenceCollectorListener {
                override fun onSuccess() { calls += "success" }
                override fun onFailure() { calls += "finished" }
            },
            object : ComplianceCallback { override fun onComplete() { calls += "closed" } },
            object : PreferenceStateListener { override fun onStateUpdated() = Unit },
            settings,
            object : ConsentListener { override fun onConsentUpdate(consentInfo: ConsentInfo) { events += consentInfo } },
            { throw UnsupportedOperationException() }
        ).also { ComponentHolder.appComponent = it }
    }

    @Test
    fun collectorPageLoadsShowsAndItsResultIsPersistedWithTheCollectionEvents() {
        val component = component()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The renderer holds the activity only weakly. The screen activity is later started over
        // this one.
        val renderer = component.rendererController.apply { this.activity = WeakReference(activity) }

        component.preferenceCollectorController.collectPreferences(renderer, "all")
        // Idling runs the posted main-looper work, which loads the page into the manager's
        // WebView.
        shadowOf(Looper.getMainLooper()).idle()

        val manager = component.webViewManagerProvider.get()
        val url = shadowOf(manager.getWebView()).lastLoadedUrl
        assertTrue(url, url.startsWith("https://appassets.androidplatform.net/assets/o7compliance/index.html?theme=dark&os=Android"))
        // The uid comes from the publisher id, and the fragment is the collector's screen id
        // followed by a slash.
        assertTrue(url, url.contains("uid=publisher-1") && url.endsWith("#age-gate/"))

        // The page reports it is shown: the screen activity is started over the caller.
        val bridge = manager.getWebAppInterface()!!
        // The page's background "#102030" becomes the bridge's theme color with full alpha,
        // 0xFF102030.
        bridge.onShown("""{"screenId":"age-gate","background":"#102030"}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ComplianceWebViewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(0xFF102030.toInt(), bridge.themeColor)

        // The page returns its result: the preference is stored and the queue ends.
        bridge.onResult("""{"t":"ageGate","rT":"success","p":{"sP":{"ageGate":{"v":"1","t":5,"r":{"age":30}}}}}""")
        // Persisting runs on the IO dispatcher before the queue moves on.
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to five seconds, idling the main looper every ten ms, until both listener
        // calls arrive. The IO write finishes off the main looper, so a single idle cannot wait
        // for it.
        while (calls.size < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf("success", "finished"), calls)
        assertTrue(File(context.filesDir, ComplianceStorage.fileName).readText().contains("\"ageGate\":{\"v\":\"1\""))
        // Once the queue ends, the manager no longer holds a WebView.
        assertEquals(null, manager.getWebView())
        // The events arrive in this order: collection start, collector start, shown, collector
        // completed, collection completed.
        assertEquals(
            listOf("pref-collection-started", "pref-collector-started", "pref-collector-shown", "pref-collector-completed", "pref-collection-completed"),
            events.map { it.getConsentGroup() }
        )
    }

    @Test
    fun refusedPrivacyConsentClosesTheAppAndAGivenOneIsStored() {
        val component = component()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val renderer = component.rendererController.apply {
            this.activity = WeakReference(activity)
            activityHolder = app.consent.EventForwarder(app.permissions.ContinuationResumer(Any(), Any()))
        }
        component.preferenceCollectorController.collectPreferences(renderer, "all")
        shadowOf(Looper.getMainLooper()).idle()
        val bridge = component.webViewManagerProvider.get().getWebAppInterface()!!

        // This result carries "lS" with hasPIPLConsent false instead of stored preferences. That
        // finishes the caller's activity.
        bridge.onResult("""{"t":"ageGate","rT":"success","p":{"lS":{"hasPIPLConsent":false}}}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        // No listener is called on this path, yet the WebView is still dropped.
        assertEquals(emptyList<String>(), calls)
        assertEquals(null, component.webViewManagerProvider.get().getWebView())
    }
}
