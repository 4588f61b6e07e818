/*
 * Exercises the compliance SDK's ComplianceImpl, set up as the app sets it up: loaded and
 * initialised with a publisher id. It is then driven by listeners, foreground changes, the checker
 * callback, preference collection, the consent form and subject data. Work posted to the main
 * looper runs only when the looper is idled, which is why idleUntil loops over idle and a check
 * rather than waiting once. The SDK's internal state is read through core.
 */
package app.consent

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import app.compliance.callbacks.ComplianceImpl as Core
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.di.ComponentHolder
import app.module.AppModule
import app.permissions.ContinuationResumer
import com.ixtenix.compliance.api.data.SubjectData
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.config.AdvertisingIdImplementation
import sdk.config.SdkConfig
import sdk.config.StateListener
import subject.info.SubjectContext

@RunWith(RobolectricTestRunner::class)
class ComplianceSdkTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Each callback is recorded under a label, and the tests compare labels: onStart records state
     * updated, onStop records collected, and onError records collection ready.
     */
    private val events = mutableListOf<String>()
    private val listener = object : StateListener {
        override fun onStart() { events += "state updated" }
        override fun onStop() { events += "collected" }
        override fun onError() { events += "collection ready" }
        override fun onItemsLoaded(item: ArrayList<*>) { events += "changed $item" }
    }

    /**
     * Casts the SDK's singleton to its implementation class to read state that the public
     * interface does not expose.
     */
    private val core get() = com.a11.compliance.api.Compliance.instance as Core

    @Before
    fun setUp() {
        // Statics outlive a test in the sandbox: the SDK graph is built anew as in a new process.
        ComponentHolder.instance = null
        AppComponent.component = AppComponentImpl(AppModule(), app, app)
    }

    @After
    fun tearDown() {
        ComponentHolder.instance = null
    }

    /** As ServiceLoader makes it for app.module.ComplianceProvider, started as ComplianceUpdater.startCompliance does. */
    private fun started(publisherId: String): ComplianceImpl = ComplianceImpl().apply {
        // An empty publisherId, as some tests pass, leaves the SDK without one until
        // setCheckerCallback supplies it.
        load(app)
        init(app, SdkConfig(publisherId, null, "uid-1", "en", AdvertisingIdImplementation.DISABLE, testMode = false))
    }

    private fun foreground() = start.foreground()

    private fun idleUntil(condition: () -> Boolean) {
        // Idles the main looper every 10 ms for up to 10 seconds so posted work runs, then
        // asserts, so a timeout fails the test.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    @Test
    fun initBuildsTheGraphAndAPublisherIdUpdatesTheStateOnceInForeground() {
        val compliance = started("publisher-1")
        compliance.addListener(listener)
        // The core uses the graph that ComponentHolder holds.
        assertSame(ComponentHolder.appComponent, core.complianceAppComponent)
        assertEquals("publisher-1", core.complianceSettingsRepository.value)
        // The update waits until the process is in the foreground.
        shadowOf(Looper.getMainLooper()).idle()
        // Idling has run all posted work, so the missing event shows the update is held back, not
        // just late.
        assertFalse(events.contains("state updated"))

        foreground()
        idleUntil { events.contains("state updated") }
        // The collected flag is saved to the SDK's preferences once the state is in.
        assertTrue(core.sharedPreferences.getBoolean("O7Compliance_HasStateBeenCollected", false))

        // A removed listener hears nothing more.
        compliance.removeListener(listener)
        events.clear()
        compliance.setCheckerCallback(SubjectContext(publisherProvidedId = "publisher-2", homeCountry = "SI"))
        idleUntil { core.complianceSettingsRepository.value == "publisher-2" }
        shadowOf(Looper.getMainLooper()).idle()
        // After idling, no event at all reached the removed listener.
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun listenersHearTheUpdateALateOneHearsReadyAtOnceAndAllHearTheCollectionEnd() {
        val compliance = started("publisher-1")
        compliance.addListener(listener)
        foreground()
        // The bundled age gate can be collected, so after the update (and on the app's resume) a
        // collection is ready.
        idleUntil { events.containsAll(listOf("state updated", "collection ready")) }
        val late = mutableListOf<String>()
        compliance.addListener(object : StateListener {
            override fun onStart() { late += "state updated" }
            override fun onStop() { late += "collected" }
            override fun onError() { late += "collection ready" }
            override fun onItemsLoaded(item: ArrayList<*>) = Unit
        })
        idleUntil { late.isNotEmpty() }
        // The late listener gets only the ready notice, at once: earlier updates are not replayed
        // to it.
        assertEquals(listOf("collection ready"), late)

        // The page returns its result: the collection ends and both listeners hear it.
        compliance.collectPreferences(Robolectric.buildActivity(ComponentActivity::class.java).setup().get())
        val webView = core.complianceAppComponent.webViewManagerProvider.get()
        // The web app interface is set some time after collectPreferences, so the test waits for
        // it before use.
        idleUntil { webView.getWebAppInterface() != null }
        webView.getWebAppInterface()!!
            .onResult("""{"t":"ageGate","rT":"success","p":{"sP":{"ageGate":{"v":"1","t":5,"r":{"age":30}}}}}""")
        // Both listeners, the late one included, hear the end of the collection.
        idleUntil { "collected" in events && "collected" in late }
    }

    @Test
    fun withoutPublisherIdNothingLoadsUntilTheCheckerCallbackGivesOne() {
        val compliance = started("")
        compliance.addListener(listener)
        foreground()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(events.contains("state updated"))
        // Without a publisher id the SDK stays uninitialized even in the foreground.
        assertFalse(compliance.isInitialized())

        compliance.setCheckerCallback(SubjectContext(publisherProvidedId = "publisher-1"))
        idleUntil { events.contains("state updated") }
        assertEquals("publisher-1", core.complianceSettingsRepository.value)
    }

    @Test
    fun consentFormResumesAtOnceWhenPrivacyConsentWasGiven() {
        val compliance = started("")
        // With the consent flag already stored, showConsentForm must resume the continuation;
        // withTimeout fails the test if it never does.
        core.sharedPreferences.saveSetting(true, "O7Compliance_IsPrivacyConsentPassed")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        runBlocking {
            withTimeout(5_000) {
                suspendCancellableCoroutine<Unit> { cont -> compliance.showConsentForm(activity, ContinuationResumer(cont, this)) }
            }
        }
        assertTrue(activity.isFinishing.not())
    }

    @Test
    fun settingsDoNotShowInProtectedModeAndACollectionRunsOnceAtATime() {
        val compliance = started("")
        compliance.addListener(listener)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A fresh install is in protected mode, so the settings screen cannot show.
        assertFalse(compliance.isInitialized())
        compliance.showDialog(activity)
        // In protected mode, showDialog returns without marking preferences pending.
        assertFalse(core.preferencesPending)

        // The bundled age gate collector is eligible: the collection starts, and a second request
        // while it runs is neither started nor reported as ended.
        compliance.collectPreferences(activity)
        // The first request starts a collection at once.
        assertTrue(core.collecting)
        compliance.collectPreferences(activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(events.contains("collected"))
        // clear stops the running collection.
        compliance.clear()
        assertFalse(core.collecting)
    }

    @Test
    fun subjectDataFollowsTheStoredBirthYearAndTheDefaultRegulation() {
        val compliance = started("")
        val source = compliance.subjectDataSource
        // No module config yet: the default regulation, and no age-limit answer.
        assertEquals("DEFAULT", source.subjectId)
        assertNull(source.isMinor())
        // setRegulationId stores the birth year that LorneTia passes.
        compliance.setRegulationId(1990)
        assertEquals(1990, core.sharedPreferences.getBirthYear())
        // There is no subject data yet for the internal origin.
        assertNull(source.getSubjectData(SubjectData.Origin.Internal))
    }
}
