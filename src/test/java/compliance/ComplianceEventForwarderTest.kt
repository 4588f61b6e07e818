package compliance

import analytics4.AnalyticsEvent
import app.config2.RecordingAnalytics
import app.consent.ComplianceEventAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import analytics2.AnalyticsEvent as ConsentEvent

class ComplianceEventForwarderTest {

    private fun forward(analytics: RecordingAnalytics, event: ConsentEvent): AnalyticsEvent {
        // As FelisInitProvider wires it: the SDK's consent listener feeds the forwarder.
        ComplianceEventAdapter(ComplianceEventForwarder(analytics, ComplianceEventMapper(analytics))).onConsentUpdate(event)
        return analytics.events.single()
    }

    @Test
    fun completedCollectionGetsTheFirebaseIdAndKeepsTheOtherFields() {
        val sent = forward(
            RecordingAnalytics("fid"),
            ConsentEvent("compliance", "pref-collection-completed", timeStamp = 5L, data = """{"a":1}""", param1 = "p1", param3 = 7L, immediate = true)
        )
        assertEquals("compliance", sent.groupId)
        assertEquals("pref-collection-completed", sent.eventId)
        assertEquals(5L, sent.timeStamp)
        assertEquals("""{"firebaseId":"fid","a":1}""", sent.data)
        assertEquals("p1", sent.param1)
        assertEquals(7L, sent.param3)
        assertEquals(true, sent.immediate)
    }

    @Test
    fun otherEventsAndMissingFirebaseIdLeaveTheDataAsItIs() {
        assertEquals("""{"a":1}""", forward(RecordingAnalytics("fid"), ConsentEvent("compliance", "pref-collector-shown", data = """{"a":1}""")).data)
        assertEquals("""{"a":1}""", forward(RecordingAnalytics(null), ConsentEvent("compliance", "pref-collection-completed", data = """{"a":1}""")).data)
    }
}
