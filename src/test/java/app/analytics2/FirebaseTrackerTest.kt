/*
 * Loads the Firebase tracker the way the app finds it, through ServiceLoader, after compliance has
 * started. It checks that the tracker initializes, grants ad-personalization consent and takes the
 * app instance id as customId. It also checks that the tracker records a FirebaseIdChanged refresh
 * reason once, then that an unchanged id records nothing more and only the tracked event type is
 * logged.
 */
package app.analytics2

import analytics5.AnalyticsEvent
import analytics5.AnalyticsEventType
import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.consent.startCompliance
import app.module.AppModule
import app.config3.PendingRefreshReason
import appservices.ExternalAnalyticsTracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.ServiceLoader

@RunWith(RobolectricTestRunner::class)
class FirebaseTrackerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    
    /** The refresh reasons the config keeps until a request has sent them (app preferences). */
    private fun refreshes() = listOfNotNull(
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE).getString("pendingRefreshReasons", null)
    )

    /**
     * Polls for up to 10 s and idles the main looper each round so posted work runs. It fails if
     * the condition still does not hold.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    @Test
    fun loadedTrackerInitsUnderComplianceSetsConsentAndRefreshesConfigOnNewInstanceId() {
        val component = AppComponentImpl(AppModule(), context, context as Application)
        AppComponent.component = component
        // Compliance started as the program's start does it before the trackers load.
        startCompliance(context, component.complianceProvider.get())
        // As app.module.ServiceListProvider finds and loads the trackers.
        val tracker = ServiceLoader.load(ExternalAnalyticsTracker::class.java).single { it is FirebaseExternalEventTracker }
        tracker.load(context)
        // Both happen asynchronously, so the wait covers the initialization and the refresh-reason
        // write.
        waitFor { (tracker as FirebaseExternalEventTracker).isInitialized && refreshes().isNotEmpty() }
        val firebase = FirebaseAnalytics.getInstance(context)
        assertEquals(ConsentStatus.GRANTED, firebase.consent[ConsentType.AD_PERSONALIZATION])
        val id = firebase.appInstanceId.result
        // customId must equal the Firebase app instance id.
        assertEquals(id, tracker.customId)
        // The stored value is a JSON array holding only the FirebaseIdChanged value.
        assertEquals(listOf("[\"${PendingRefreshReason.FirebaseIdChanged.value}\"]"), refreshes())

        // Same id again: no refresh (no reason is recorded again).
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE).edit().remove("pendingRefreshReasons").commit()
        // The pending reasons were just removed, so any new write by this update would show up.
        val update = tracker.scope.launch { tracker.updateTrackingSdk() }
        waitFor { update.isCompleted }
        // The extra wait gives a late write time to land before the check that none came.
        Thread.sleep(200)
        assertEquals(emptyList<String>(), refreshes())

        // The stand-in is a process-wide singleton that earlier starts in this JVM used too.
        firebase.loggedEvents.clear()
        tracker.logEvent(AnalyticsEvent.MapEvent(AnalyticsEventType.GAME, "level_up", mapOf("level" to 3)))
        // This event's type is not tracked, so only level_up reaches Firebase, with level 3 in its
        // bundle.
        tracker.logEvent(AnalyticsEvent.MapEvent(AnalyticsEventType.CN_PRIVACY_PASSED, "ignored", null))
        waitFor { firebase.loggedEvents.isNotEmpty() }
        assertEquals(listOf("level_up"), firebase.loggedEvents.map { it.first })
        assertEquals(3, firebase.loggedEvents[0].second!!.getInt("level"))
    }
}
