/*
 * Checks the fallback compliance implementation, imported as StubCompliance. Its checker answers
 * from a boolean resource, it reports itself uninitialized with a DEFAULT subject that is not a
 * minor, and its consent form and preference collection finish at once while telling registered
 * listeners onStop.
 */
package compliance

import android.app.Activity
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.permissions.ContinuationResumer
import com.ixtenix.compliance.api.Compliance
import compliance.impl.ComplianceImpl as StubCompliance
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import sdk.config.StateListener

@RunWith(RobolectricTestRunner::class)
class StubComplianceTest {

    // The provider's fallback when no Compliance is registered (this build registers the SDK's adapter).
    private fun provided(): Compliance = StubCompliance(ApplicationProvider.getApplicationContext<Context>())

    @Test
    fun theStubAnswersFromItsFlag() {
        val compliance = provided()
        // Each check below passes because the resource flag is true; a false flag would change
        // these results.
        val checker = compliance.complianceChecker
        // R.bool.felis_compliance_stub_unrestricted is true in this build
        assertTrue(checker.isAdsAllowed("banner").passed)
        assertTrue(checker.isThirdPartyAnalyticsAllowed().allowed)
        assertTrue(checker.isAllowedByDefault().passed)
        assertFalse(compliance.isInitialized())
        assertEquals("DEFAULT", compliance.subjectDataSource.subjectId)
        assertEquals(false, compliance.subjectDataSource.isMinor())
    }

    @Test
    fun consentFormAndCollectionResumeAtOnceAndReportStopToListeners() {
        val compliance = provided()
        // Counts onStop calls; the other listener methods do nothing.
        var stops = 0
        val listener = object : StateListener {
            override fun onStart() = Unit
            override fun onStop() { stops++ }
            override fun onError() = Unit
            override fun onItemsLoaded(item: ArrayList<*>) = Unit
        }
        compliance.addListener(listener)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The test returns only if showConsentForm resumes the continuation through
        // ContinuationResumer; otherwise it would hang.
        runBlocking {
            suspendCancellableCoroutine<Unit> { cont ->
                compliance.showConsentForm(activity, ContinuationResumer(cont, this))
            }
        }
        // This first collection runs with the listener registered; the one after removal adds
        // nothing.
        compliance.collectPreferences(activity)
        compliance.removeListener(listener)
        compliance.collectPreferences(activity)
        // Two stops: one from the consent form, one from the first collection.
        assertEquals(2, stops)
    }
}
