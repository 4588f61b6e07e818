/*
 * Declares the shared analytics operations: logging structured, tracker and serialized events,
 * checking groups, switching tracking readiness, and looking up the Firebase id.
 */
package analytics3

import analytics4.AnalyticsEvent
import analytics5.AnalyticsEvent as TrackerEvent

interface BaseAnalytics {

    fun getFirebaseInstanceId(): String?
    fun logEventIfActive(event: AnalyticsEvent)
    fun isGroupEnabled(groupId: String): Boolean?
    fun logEvent(event: AnalyticsEvent)
    fun logTrackerEvent(event: TrackerEvent)
    fun setTrackingEnabled(ready: Boolean)
    fun logEvents(eventArray: Array<out ByteArray>)
    fun logSerializedEvent(event: ByteArray)

}
