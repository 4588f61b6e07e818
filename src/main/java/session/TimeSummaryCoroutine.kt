/*
 * Serializes the time summary data to JSON with the session's parser and logs it as a TimeSummary
 * analytics event.
 */
package session

import com.ixtenix.felis.core.session.SessionImpl
import com.ixtenix.felis.core.session.analytics.SessionAnalyticsEvents

internal fun SessionImpl.reportTimeSummary(data: SessionAnalyticsEvents.TimeSummary.TimeSummaryData) {
    val json = jsonParser.toJson(SessionAnalyticsEvents.TimeSummary.TimeSummaryData::class.java, data)
    analytics.logEventIfActive(SessionAnalyticsEvents.TimeSummary(data = json))
}
