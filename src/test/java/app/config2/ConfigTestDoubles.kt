/*
 * An analytics double for config tests. Both logEvent and logEventIfActive append to the public
 * events list, every group reports as enabled, and tracker, serialized and batch logging do
 * nothing.
 */
package app.config2

import analytics3.BaseAnalytics
import analytics4.AnalyticsEvent

/** Records the events logged through it. */
class RecordingAnalytics(private val firebaseId: String? = null) : BaseAnalytics {
    val events = mutableListOf<AnalyticsEvent>()
    override fun getFirebaseInstanceId(): String? = firebaseId
    override fun logEventIfActive(event: AnalyticsEvent) { events += event }
    override fun isGroupEnabled(groupId: String): Boolean? = true
    override fun logEvent(event: AnalyticsEvent) { events += event }
    override fun logTrackerEvent(event: analytics5.AnalyticsEvent) = Unit
    override fun setTrackingEnabled(ready: Boolean) = Unit
    override fun logEvents(eventArray: Array<out ByteArray>) = Unit
    override fun logSerializedEvent(event: ByteArray) = Unit
}
