package analytics6

import analytics4.AnalyticsEvent
import android.content.Context
import callback.Loader

/**
 * Receives the events of the analytics facade; the implementation is found with ServiceLoader.
 */
interface AnalyticsCallback : Loader<Context> {
    fun logEvent(event: AnalyticsEvent)
    fun logEventIfActive(event: AnalyticsEvent)
    fun isGroupActive(groupId: String): Boolean
}
