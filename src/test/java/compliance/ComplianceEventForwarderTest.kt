/*
 * Checks how consent-SDK events reach analytics: each event passes through ComplianceEventAdapter
 * into ComplianceEventForwarder with a ComplianceEventMapper, and the one event RecordingAnalytics
 * keeps is inspected. Only pref-collection-completed with a known firebase id gets firebaseId
 * added ahead of the event's JSON data.
 */
package compliance

import analytics4.AnalyticsEvent
import app.config2.RecordingAnalytics
import app.consent.ComplianceEventAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import analytics2.AnalyticsEvent as ConsentEvent

class ComplianceEventForwarderTest {

    /**
     * Each call gets its own RecordingAnalytics; single fails unless exactly one event was
     * recorded.
     */
    private fun forward(analytics: RecordingAnalytics, event: ConsentEvent): AnalyticsEvent {
        // As FelisInitProvider wires it: the SDK's consent listener feeds the forwarder.
        ComplianceEventAdapter(ComplianceEventForwarder(analytics, ComplianceEventMapper(analytics))).onConsentUpdate(event)
        return analytics.events.single()
    }

    @Test
    fun completedCollectionGetsTheFirebaseId() {
        val sent = forward(RecordingAnalytics("fid"), ConsentEvent("compliance", "pref-collection-completed", data = """{"a":1}"""))
        // firebaseId comes first, the original keys follow.
        assertEquals("""{"firebaseId":"fid","a":1}""", sent.data)
        // Empty data still makes valid JSON.
        assertEquals("""{"firebaseId":"fid"}""", forward(RecordingAnalytics("fid"), ConsentEvent("compliance", "pref-collection-completed", data = "{}")).data)
    }

    @Test
    fun otherEventsAndMissingFirebaseIdLeaveTheDataAsItIs() {
        // Another event name keeps its data untouched even with an id present.
        assertEquals("""{"a":1}""", forward(RecordingAnalytics("fid"), ConsentEvent("compliance", "pref-collector-shown", data = """{"a":1}""")).data)
        // A null firebase id leaves completed data unchanged.
        assertEquals("""{"a":1}""", forward(RecordingAnalytics(null), ConsentEvent("compliance", "pref-collection-completed", data = """{"a":1}""")).data)
    }
}
