package app.updater

import ads.settings.AdvertisingConfig
import ads.settings.AdvertisingIdProvider
import ads.settings.ConsentListener
import analytics3.BaseAnalytics
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.compliance.callbacks.SettingsValue
import app.component2.AppComponent
import app.consent.model.ConsentInfo
import app.device.DeviceInfoImpl
import app.device.EnvironmentInfo
import app.di.ComplianceAppComponent
import app.di.ComponentHolder
import app.preference.ComplianceCallback
import app.preference.PreferenceCollectorListener
import app.signature.DefaultSignatureProvider
import app.state.IabDataVisibilityUpdater
import app.state.PreferenceStateListener
import app.state.UpdateStateController
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.networking.ExternalNetworkingServiceImpl
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import compliance.storage.ComplianceStorage
import dagger.Lazy
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import networking2.CommonQueryParamsProviderImpl
import networking2.NetworkApi
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import retrofit2.Retrofit
import subject.info.SubjectContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class ComplianceDataUpdateTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = MockWebServer()
    private val events = java.util.Collections.synchronizedList(mutableListOf<ConsentInfo>())
    private var stateUpdates = 0

    private val core = object : AppComponent() {
        override fun getDefaultDispatcher(): CoroutineDispatcher = Dispatchers.Default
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

    private inline fun <reified T> answering(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> answer(m.name) } as T

    /** The compliance graph over the host networking client, which reaches the local server. */
    private fun component(cachedModuleData: String? = null): ComplianceAppComponent {
        cachedModuleData?.let { File(context.filesDir, ComplianceStorage.fileName).writeText(it) }
        val api = Retrofit.Builder().baseUrl(server.url("/")).build().create(NetworkApi::class.java)
        val environmentInfo = answering<EnvironmentInfo> {
            if (it == "getDeviceInfo") DeviceInfoImpl({ context }, emptyList()) else "x"
        }
        val queryParams = CommonQueryParamsProviderImpl(
            context, answering<Config> { null }, answering<Compliance> { "4.0.0" }, environmentInfo,
            DefaultSignatureProvider(context), answering<ConnectivityObserver> { true }
        )
        val client = ExternalNetworkingServiceImpl(Lazy { api }, Lazy { queryParams }, Dispatchers.IO)
        val settings = SettingsValue(
            AdvertisingConfig("publisher-1", null, "owner", "en", AdvertisingIdProvider.DISABLE, isAgeRestrictedUser = false)
        )
        return ComplianceAppComponent(
            context, core,
            object : PreferenceCollectorListener {
                override fun onSuccess() = Unit
                override fun onFailure() = Unit
            },
            object : ComplianceCallback { override fun onComplete() = Unit },
            object : PreferenceStateListener { override fun onStateUpdated() { stateUpdates++ } },
            settings,
            object : ConsentListener { override fun onConsentUpdate(consentInfo: ConsentInfo) { events += consentInfo } },
            { client }
        ).also { ComponentHolder.appComponent = it }
    }

    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        } while (System.currentTimeMillis() < deadline)
    }

    private fun eventIds() = events.map { it.getConsentGroup() }

    private fun tcfCollector(version: String, gvlVersion: Int, content: String = "undefined") =
        """{"id":"consent_tcf20","v":"$version","s":true,"c":"$content","p":{"pV":4,"gVLV":$gvlVersion,"gVLU":"${server.url("/gvl.json")}"}}"""

    private fun zip(vararg files: Pair<String, String>): Buffer {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { out ->
            files.forEach { (name, text) -> out.putNextEntry(ZipEntry(name)); out.write(text.toByteArray()); out.closeEntry() }
        }
        return Buffer().write(bytes.toByteArray())
    }

    @After
    fun tearDown() {
        server.shutdown()
        ComponentHolder.instance = null
    }

    @Test
    fun complianceStateIsEvaluatedByTheBackendAndPersisted() {
        val component = component()
        server.enqueue(MockResponse().setBody("""{"aR":"GDPR","sPC":[${tcfCollector("3.3.1", 1)}]}"""))
        val updater = component.firstUpdaterProvider.get()
        val subject = SubjectContext(homeCountry = "SI", debugCountry = "DE")

        assertTrue(runBlocking { updater.shouldUpdateState(subject) })
        assertTrue(runBlocking { updater.updateState(42L, subject) })

        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("POST", request.method)
        assertEquals("/rest/compliance/v1/evaluate", request.path)
        assertEquals("SI", request.getHeader("hC"))
        assertEquals("DE", request.getHeader("cCO"))
        assertEquals(null, request.getHeader("regionOverride"))
        val persisted = component.persistenceDataControllerProvider.get().getComplianceModuleConfig()
        assertEquals("consent_tcf20", persisted.subjectPreferenceCollectors!!.single().id)
        // A mandatory collector that can be shown puts the module in protected mode.
        assertEquals("PROTECTED", component.sharedPreferencesProvider.get().getString("O7ComplianceEvent_ComplianceMode"))
        // Same country within a day and no upgrade: nothing to do.
        assertFalse(runBlocking { updater.shouldUpdateState(subject) })
        assertTrue(runBlocking { updater.shouldUpdateState(subject.copy(homeCountry = "AT")) })

        idleUntil { events.size >= 2 }
        assertEquals(listOf("data-update-started", "data-update-completed"), eventIds())
        assertEquals(listOf("COMPLIANCE_MODULE_PAYLOAD", "COMPLIANCE_MODULE_PAYLOAD"), events.map { it.getSubjectId() })
        assertEquals(42L, events[1].getCreatedAt())
        assertEquals("remote", events[1].getSource())
    }

    @Test
    fun aRefusedEvaluationIsReportedAsAServerErrorAndKeepsTheStoredConfig() {
        val component = component()
        server.enqueue(MockResponse().setResponseCode(403))

        assertFalse(runBlocking { component.firstUpdaterProvider.get().updateState(7L, SubjectContext(homeCountry = "SI")) })

        idleUntil { events.size >= 2 }
        assertEquals(listOf("data-update-started", "data-update-failed"), eventIds())
        assertEquals("SERVER_ERROR", events[1].getSource())
        assertEquals(null, component.persistenceDataControllerProvider.get().getComplianceModuleConfig().activeRegulation)
    }

    @Test
    fun bundledVendorListIsSeededAndANewerOneIsFetched() {
        val component = component("""{"cMC":{"aR":"GDPR","sPC":[${tcfCollector("3.3.1", 7)}]}}""")
        server.enqueue(MockResponse().setBody("""{"gvlSpecificationVersion":3,"vendorListVersion":7,"tcfPolicyVersion":4,"lastUpdated":"2024-02-01T00:00:00Z","purposes":{},"specialPurposes":{},"features":{},"specialFeatures":{},"stacks":{},"dataCategories":{},"vendors":{}}"""))
        val updater = component.secondUpdaterProvider.get()
        val persistence = component.persistenceDataControllerProvider.get()

        // The bundled asset is version 1; the TCF collector names version 7.
        assertTrue(runBlocking { updater.shouldUpdateState(SubjectContext()) })
        assertEquals(1, persistence.getGlobalVendorList().vendorListVersion)
        assertTrue(runBlocking { updater.updateState(1L, SubjectContext()) })

        assertEquals("/gvl.json", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        assertEquals(7, persistence.getGlobalVendorList().vendorListVersion)
        assertFalse(runBlocking { updater.shouldUpdateState(SubjectContext()) })
        idleUntil { events.size >= 2 }
        assertEquals(listOf("data-update-started", "data-update-completed"), eventIds())
        assertEquals("GDPR_TCF20_GLOBAL_VENDOR_LIST", events[1].getSubjectId())
    }

    @Test
    fun newerCollectorBundleIsDownloadedAndUnpacked() {
        val component = component("""{"cMC":{"sPC":[${tcfCollector("3.4.0", 1, server.url("/bundle.zip").toString())}]}}""")
        server.enqueue(MockResponse().setBody(zip("index.html" to "<html/>", "js/" to "", "js/app.js" to "run()")))
        val updater = component.thirdUpdaterProvider.get()
        val prefs = component.sharedPreferencesProvider.get()

        assertTrue(runBlocking { updater.shouldUpdateState(SubjectContext()) })
        assertTrue(runBlocking { updater.updateState(3L, SubjectContext()) })

        assertEquals("/bundle.zip", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        val folder = File(File(context.filesDir, ".compliance"), "o7compliance")
        assertEquals("<html/>", File(folder, "index.html").readText())
        assertEquals("run()", File(folder, "js/app.js").readText())
        assertEquals("3.4.0", prefs.getString("O7Compliance_WebBundleVersion"))
        assertTrue(prefs.getBoolean("O7Compliance_IsRemoteWebBundleAvailable", false))
        assertTrue(prefs.getBoolean("O7Compliance_IsWebBundleReady", false))
        assertFalse(runBlocking { updater.shouldUpdateState(SubjectContext()) })
        idleUntil { events.size >= 2 }
        assertEquals("PREFERENCE_COLLECTOR_WEBAPP_BUNDLE", events[1].getSubjectId())
        assertEquals("remote", events[1].getSource())
    }

    @Test
    fun stateUpdateRunsTheFirstIntervalBeforeTheUpdatersItFeeds() {
        val component = component()
        // The evaluation brings the TCF collector and a newer bundle; only then do the second
        // interval's updaters have anything to fetch.
        server.enqueue(MockResponse().setBody("""{"sPC":[${tcfCollector("3.4.0", 7, server.url("/bundle.zip").toString())}]}"""))
        server.enqueue(MockResponse().setBody("""{"vendorListVersion":7,"tcfPolicyVersion":4}"""))
        server.enqueue(MockResponse().setBody(zip("index.html" to "<html/>")))
        val controller = UpdateStateController(
            component.scopeProvider.get(),
            component.updateStateListener,
            component.sharedPreferencesProvider.get(),
            component.persistenceDataControllerProvider.get(),
            component.eventSinkProvider.get(),
            component.connectivityObserverProvider.get(),
            setOf(component.firstUpdaterProvider.get(), component.secondUpdaterProvider.get(), component.thirdUpdaterProvider.get())
        )

        // Offline (no internet capability on the active network): nothing starts.
        assertFalse(runBlocking { controller.updateState(SubjectContext(homeCountry = "SI")) })
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)

        assertTrue(runBlocking { controller.updateState(SubjectContext(homeCountry = "SI")) })
        idleUntil { stateUpdates == 1 }

        assertEquals(1, stateUpdates)
        assertEquals("/rest/compliance/v1/evaluate", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        assertEquals(setOf("/gvl.json", "/bundle.zip"), setOf(server.takeRequest(5, TimeUnit.SECONDS)!!.path, server.takeRequest(5, TimeUnit.SECONDS)!!.path))
        val ids = eventIds()
        assertEquals("state-update-started", ids.first())
        assertEquals("state-update-completed", ids.last())
        assertEquals(3, ids.count { it == "data-update-completed" })
        assertEquals(controller.updateStateId, events.first().getCreatedAt())
        assertEquals(controller.updateStateId, events.last().getCreatedAt())
        // Nothing left to update: the controller says so and sends nothing.
        events.clear()
        assertFalse(runBlocking { controller.updateState(SubjectContext(homeCountry = "SI")) })
        assertEquals(emptyList<String>(), eventIds())
    }

    @Test
    fun iabStringsAreCopiedToPrivateStorageUnlessTheGdprCheckerAllowsThem() {
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE).edit()
            .putString("IABTCF_TCString", "CPtcf").putString("IABUSPrivacy_String", "1YNN").commit()
        val component = component("""{"cMC":{"aR":"GDPR"}}""")
        val prefs = component.sharedPreferencesProvider.get()
        val public = prefs.getPublicSharedPreferences()
        val private = context.getSharedPreferences("O7Compliance", Context.MODE_PRIVATE)
        val updater = IabDataVisibilityUpdater(
            component.advertisingIdInfoManagerProvider.get(),
            component.evaluatorProvider.get(),
            prefs
        )

        // A fresh install is in protected mode: both strings leave the public preferences.
        updater.update()
        idleUntil { !public.contains("IABTCF_TCString") && !public.contains("IABUSPrivacy_String") }
        assertEquals("CPtcf", private.getString("IABTCF_TCString", null))
        assertEquals("1YNN", private.getString("IABUSPrivacy_String", null))
        assertFalse(public.contains("IABTCF_TCString"))

        // Unprotected GDPR with the age limit passed: the TCF string goes public, the US one stays private.
        prefs.saveSetting("UNPROTECTED", "O7ComplianceEvent_ComplianceMode")
        prefs.saveSetting(true, "O7Compliance_AgeLimitPassed")
        updater.update()
        idleUntil { public.contains("IABTCF_TCString") }
        assertEquals("CPtcf", public.getString("IABTCF_TCString", null))
        assertFalse(private.contains("IABTCF_TCString"))
        assertFalse(public.contains("IABUSPrivacy_String"))
        assertEquals("1YNN", private.getString("IABUSPrivacy_String", null))
    }
}
