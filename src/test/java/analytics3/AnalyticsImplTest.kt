/*
 * Checks how AnalyticsImpl routes events. Plain events and engine JSON bytes reach the
 * AnalyticsCallback. Typed events reach external trackers, and repeated rewarded-video views add a
 * milestone event. setTrackingEnabled readies and initializes trackers, and malformed engine input
 * is dropped. Callback and Tracker only record what reaches them.
 */
package analytics3

import analytics4.AnalyticsEvent
import analytics5.AnalyticsEventType
import analytics5.AnalyticsEvent as TrackerEvent
import analytics6.AnalyticsCallback
import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.consent.startCompliance
import app.module.AppModule
import app.module.ComplianceProvider
import appservices.ExternalAnalyticsTracker
import appservices.SharedPreferencesVideoCounter
import com.ixtenix.felis.core.analytics.tracker.external.ExternalTrackerId
import com.ixtenix.felis.core.networking.util.BooleanAdapter
import com.squareup.moshi.Moshi
import dagger.internal.InstanceFactory
import injection.MoshiJsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsImplTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Unconfined runs launched work inline, so each assertion sees the result of the call just
     * before it.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)

    /**
     * Records events from both log calls alike and reports a group as active only when it is "on".
     */
    private class Callback : AnalyticsCallback {
        val events = mutableListOf<AnalyticsEvent>()
        override fun load(arg: Context) {}
        override fun logEvent(event: AnalyticsEvent) { events += event }
        override fun logEventIfActive(event: AnalyticsEvent) { events += event }
        override fun isGroupActive(groupId: String) = groupId == "on"
    }

    /** A tracker as the app's Firebase/AppsFlyer ones are: compliance-gated init, typed events. */
    private inner class Tracker : ExternalAnalyticsTracker() {
        val tracked = mutableListOf<TrackerEvent>()
        var sdkStarted = false
        override val trackerId = ExternalTrackerId.Firebase
        override val trackedEventTypes = listOf(AnalyticsEventType.REWARDED_VIDEO_IMPRESSION)
        /**
         * Points the tracker at the test's compliance, scope and dispatcher, so its work runs
         * inline like the rest of the test.
         */
        override fun setContext(context: Context) {
            this.context = context
            compliance = ComplianceProvider(InstanceFactory.create(context) as InstanceFactory<Context>).get()
            scope = this@AnalyticsImplTest.scope
            defaultDispatcher = Dispatchers.Unconfined
        }
        /**
         * Tied to initTrackingSdk, so the final assertion shows whether initialization ran.
         */
        override val isInitialized get() = sdkStarted
        override suspend fun initTrackingSdk() { sdkStarted = true }
        override suspend fun updateTrackingSdk() {}
        override suspend fun trackEvent(event: TrackerEvent) { tracked += event }
    }

    /**
     * The video counter keeps its count in the "prefsEventTrackerDevel" preferences.
     */
    private fun analytics() = AnalyticsImpl(
        LegacyEventMapper { MoshiJsonSerializer { Moshi.Builder().add(BooleanAdapter()).build() } },
        scope,
        SharedPreferencesVideoCounter { context.getSharedPreferences("prefsEventTrackerDevel", Context.MODE_PRIVATE) }
    )

    @Test
    fun eventsEngineBytesTrackerMilestonesAndTrackingSwitch() {
        val analytics = analytics()
        val callback = Callback()
        // Compliance started as the program's start does it before the trackers load.
        AppComponent.component = AppComponentImpl(AppModule(), context, context as Application)
        startCompliance(context, ComplianceProvider(InstanceFactory.create(context) as InstanceFactory<Context>).get())
        val tracker = Tracker().apply { load(this@AnalyticsImplTest.context) }
        // start binds the callback and the one tracker. Events logged after this call reach them.
        analytics.start(callback, listOf(tracker))

        analytics.logEvent(AnalyticsEvent("g", "e1"))
        // The engine event arrives as JSON bytes: rts and p3 come out as timeStamp 5 and param3 7.
        analytics.logSerializedEvent("""{"gid":"eng","eid":"lvl","rts":5,"p3":7,"oDE":"true"}""".toByteArray())
        assertEquals(listOf("e1", "lvl"), callback.events.map { it.eventId })
        val engine = callback.events[1]
        assertEquals(5L, engine.timeStamp)
        assertEquals(7L, engine.param3)
        assertFalse(engine.alwaysEnabled)
        // Answered by the callback's isGroupActive, which is true only for "on".
        assertEquals(true, analytics.isGroupEnabled("on"))

        // All five views are forwarded. The fifth also emits rewarded_video_5_views, the only
        // other name the tracker receives.
        repeat(5) {
            analytics.logTrackerEvent(
                TrackerEvent.KeyedEvent(AnalyticsEventType.REWARDED_VIDEO_IMPRESSION, "rewarded_video_view", mapOf("af_quantity" to "1"))
            )
        }
        assertEquals(5, tracker.tracked.count { it.name == "rewarded_video_view" })
        assertEquals(listOf("rewarded_video_5_views"), tracker.tracked.map { it.name }.filter { it != "rewarded_video_view" })

        // Enabling tracking marks the tracker ready and runs its init, which sets sdkStarted.
        analytics.setTrackingEnabled(true)
        assertTrue(tracker.isReady)
        assertTrue(tracker.isInitialized)
    }

    @Test
    fun aMalformedEngineEventIsDropped() {
        val analytics = analytics()
        val callback = Callback()
        // With no trackers, the event lacking a group id and the bytes that are not JSON are both
        // dropped without throwing.
        analytics.start(callback, emptyList())
        analytics.logSerializedEvent("""{"eid":"no-group"}""".toByteArray())
        analytics.logSerializedEvent("not json".toByteArray())
        assertTrue(callback.events.isEmpty())
    }
}
