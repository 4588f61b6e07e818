package analytics.appsflyer

import analytics5.AnalyticsEvent
import analytics5.AnalyticsEventType
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.consent.startCompliance
import app.module.AppModule
import com.appsflyer.AppsFlyerLib
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.compliance.api.ComplianceChecker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import subject.info.ComplianceResult
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class AppsFlyerTrackerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(condition())
    }

    @Test
    fun loadedByTheComponentStartsUnderComplianceTracksItsTypesAndAnonymizesWhenRefused() {
        val component = AppComponentImpl(AppModule(), app, app)
        AppComponent.component = component
        // Compliance started as the program's start does it before the trackers load.
        startCompliance(app, component.complianceProvider.get())
        // As the component loads the external trackers for Analytics.start.
        val tracker = component.startupHooks.get().filterIsInstance<AppsFlyerExternalEventTracker>().single()
        // The SDK is a process-wide singleton that earlier starts in this JVM used too: this
        // tracker's init is waited for (it applies the switches, then starts), not the SDK's flags.
        val sdk = AppsFlyerLib.getInstance()
        waitFor { tracker.isInitialized }
        runBlocking { tracker.scope.coroutineContext[kotlinx.coroutines.Job]?.children?.forEach { it.join() } }
        sdk.loggedEvents.clear()
        assertTrue(sdk.started)
        assertEquals("placeholder-appsflyer-dev-key", sdk.devKey)
        assertFalse(sdk.anonymized)
        assertFalse(sdk.advertisingIdentifiersDisabled)

        tracker.logEvent(AnalyticsEvent.ParamEvent(AnalyticsEventType.GAME, "level_up", mapOf("level" to 3, "gone" to null)))
        tracker.logEvent(AnalyticsEvent.PurchaseSuccessEvent("coins", "EUR", 1.0))
        waitFor { sdk.loggedEvents.isNotEmpty() }
        assertEquals(listOf("level_up" to mapOf<String, Any>("level" to 3)), sdk.loggedEvents)

        // Compliance refuses both; no parental gate in this app, so parental mode does not help.
        val refused = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ComplianceChecker::class.java)) { _, _, _ -> ComplianceResult(false) } as ComplianceChecker
        tracker.compliance = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Compliance::class.java)) { _, _, _ -> refused } as Compliance
        tracker.isReady = true
        runBlocking { tracker.updateTrackingSdk() }
        assertTrue(sdk.anonymized)
        assertTrue(sdk.advertisingIdentifiersDisabled)
    }
}
