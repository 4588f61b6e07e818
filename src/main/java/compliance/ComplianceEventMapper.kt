package compliance

import analytics3.BaseAnalytics
import analytics4.AnalyticsEvent
import app.consent.ComplianceEvent
import app.consent.model.ConsentInfo

/**
 * Converts [ComplianceEvent]s to [AnalyticsEvent]s.
 */
class ComplianceEventMapper(val analytics: BaseAnalytics) {
    /**
     * Non-null modifiedData replaces info.data; every other field is copied from the ConsentInfo.
     */
    class ComplianceAnalyticsEvent private constructor(info: ConsentInfo, modifiedData: String?) : AnalyticsEvent(
        eventGroup = info.groupId,
        eventName = info.consentGroup,
        timestamp = info.timeStamp,
        updatedAt = info.updatedAt,
        consentGiven = info.isConsented,
        data = modifiedData ?: info.data,
        subjectId = info.subjectId,
        language = info.language,
        createdAt = info.createdAt,
        expiresAt = info.expiresAt,
        sourceCap = info.source,
        trackingAllowed = info.isTracking
    ) {
        /**
         * Throws ClassCastException when the event's info is not a ConsentInfo.
         */
        constructor(event: ComplianceEvent, modifiedData: String?) : this((event.info as ConsentInfo), modifiedData)
    }
}
