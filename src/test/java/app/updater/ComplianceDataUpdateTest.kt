package app.updater

import android.app.Application
import android.content.Context
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.LocalBackend
import start.await
import start.startProgram
import subject.info.SubjectContext
import app.compliance.callbacks.ComplianceImpl as Core

/** The program's start updates the compliance state from the stored backend host and a CDN. */
@RunWith(RobolectricTestRunner::class)
class ComplianceDataUpdateTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val core get() = com.a11.compliance.api.Compliance.instance as Core
    private val evaluate = "/rest/compliance/v1/evaluate"

    /** The CDN: the global vendor list and the collector's web bundle (a zip). */
    private val cdn = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.startsWith("/gvl.json")) MockResponse().setBody("""{"vendorListVersion":7,"tcfPolicyVersion":4}""")
                else MockResponse().setBody(Buffer().write(ByteArrayOutputStream().also { bytes ->
                    ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("index.html")); it.write("<html/>".toByteArray()) }
                }.toByteArray()))
        }
    }

    @After fun tearDown() = cdn.shutdown()

    /** An earlier run left IAB strings (and the app's own string set) in the public preferences; gives the public and the SDK's private preferences. */
    private fun iabStrings() = app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE).also {
        it.edit().putString("IABTCF_TCString", "CPtcf").putString("IABUSPrivacy_String", "1YNN")
            .putStringSet("ExternalPermissions.permissionsRequested", setOf("camera")).commit()
    } to app.getSharedPreferences("O7Compliance", Context.MODE_PRIVATE)

    /** The evaluation names a TCF collector to show, with a newer vendor list and a bundle of [version] on the CDN. */
    private fun collector(version: String) =
        """{"aR":"GDPR","sPC":[{"id":"consent_tcf20","v":"$version","s":true,"c":"${cdn.url("/bundle.zip")}","p":{"pV":4,"gVLV":7,"gVLU":"${cdn.url("/gvl.json")}"}}]}"""

    @Test
    fun theChosenCountryIsEvaluatedThenTheVendorListAndBundleItNamesAreFetchedAndIabStringsKeptPrivate() {
        val (public, private) = iabStrings()
        val answers = mutableMapOf(evaluate to collector("3.4.0"))
        val backend = LocalBackend("""{"uD":{"cC":"SI"},"gts":5,"activeEventGroups":["compliance"]}""", answers)
        startProgram(backend)
        for (type in listOf("COMPLIANCE_MODULE_PAYLOAD", "GDPR_TCF20_GLOBAL_VENDOR_LIST", "PREFERENCE_COLLECTOR_WEBAPP_BUNDLE"))
            backend.event("compliance/data-update-completed") { it.getString("p1") == type }
        backend.event("compliance/state-update-completed")
        val prefs = core.sharedPreferences
        // The user's chosen country (the config's) is the subject's home country.
        assertEquals("SI", prefs.getString("O7Compliance_HomeCountry"))
        assertEquals(7, core.complianceAppComponent.persistenceDataControllerProvider.get().getGlobalVendorList().vendorListVersion)
        assertEquals("<html/>", File(app.filesDir, ".compliance/o7compliance/index.html").readText())
        assertEquals("3.4.0", prefs.getString("O7Compliance_WebBundleVersion"))
        // A mandatory collector that can be shown puts the module in protected mode: the IAB strings go private.
        assertEquals("PROTECTED", prefs.getString("O7ComplianceEvent_ComplianceMode"))
        assertEquals("CPtcf", await("private TCF string") { private.getString("IABTCF_TCString", null) })
        assertFalse(public.contains("IABTCF_TCString") || public.contains("IABUSPrivacy_String"))
        assertEquals(setOf("camera"), public.getStringSet("ExternalPermissions.permissionsRequested", null))
        // Same country within a day and no upgrade: nothing to evaluate; another country is evaluated.
        val first = core.complianceAppComponent.firstUpdaterProvider.get()
        assertFalse(runBlocking { first.shouldUpdateState(SubjectContext(homeCountry = "SI")) })
        assertTrue(runBlocking { first.shouldUpdateState(SubjectContext(homeCountry = "AT")) })
        // Another country whose evaluation fails is still due at the next check.
        answers.remove(evaluate)
        assertFalse(runBlocking { first.updateState(0, SubjectContext(homeCountry = "AT")) })
        assertTrue(runBlocking { first.shouldUpdateState(SubjectContext(homeCountry = "AT")) })
        backend.server.shutdown()
    }

    @Test
    fun aBundleNewerOnlyInItsPatchIsFetched() {
        val backend = LocalBackend("""{"gts":5,"activeEventGroups":["compliance"]}""", mapOf(evaluate to collector("3.3.2")))
        startProgram(backend)
        backend.event("compliance/data-update-completed") { it.getString("p1") == "PREFERENCE_COLLECTOR_WEBAPP_BUNDLE" }
        assertEquals("3.3.2", core.sharedPreferences.getString("O7Compliance_WebBundleVersion"))
        backend.server.shutdown()
    }

    @Test
    fun anUnprotectedGdprSubjectOverTheAgeLimitGetsTheTcfStringPublicAndTheUsOneKeptPrivate() {
        val (public, private) = iabStrings()
        // The device has an advertising id with ad tracking not limited (kept in its settings, as on Fire OS).
        Settings.Secure.putString(app.contentResolver, "advertising_id", "ad-id")
        Settings.Secure.putInt(app.contentResolver, "limit_ad_tracking", 0)
        val backend = LocalBackend("""{"gts":5}""",
            mapOf(evaluate to """{"aR":"GDPR","cC":[{"id":"AGE_LIMIT_PASSED","eL":[{"id":"AGE","p":{"AGE_LIMIT":"13"}}]}]}"""))
        startProgram(backend)
        // The user gives a birth year over the age limit at the age gate.
        (AppComponent.instance as AppComponentImpl).complianceProvider.get().setRegulationId(1990)
        assertEquals("CPtcf", await("public TCF string") { public.getString("IABTCF_TCString", null) })
        assertEquals("1YNN", private.getString("IABUSPrivacy_String", null))
        assertFalse(private.contains("IABTCF_TCString") || public.contains("IABUSPrivacy_String"))
        backend.server.shutdown()
    }

    @Test
    fun aRefusedEvaluationIsReportedAsAServerErrorAndKeepsTheStoredConfig() {
        val backend = LocalBackend("""{"gts":5,"activeEventGroups":["compliance"]}""") // the evaluation gets 404
        startProgram(backend)
        backend.event("compliance/data-update-failed") { it.getString("p5") == "SERVER_ERROR" }
        assertNull(core.complianceAppComponent.persistenceDataControllerProvider.get().getComplianceModuleConfig().activeRegulation)
        backend.server.shutdown()
    }
}
