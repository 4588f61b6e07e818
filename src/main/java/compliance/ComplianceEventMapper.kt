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
        groupId = info.groupId,
        eventId = info.consentGroup,
        timeStamp = info.timeStamp,
        elapsedTime = info.updatedAt,
        alwaysEnabled = info.isConsented,
        data = modifiedData ?: info.data,
        param1 = info.subjectId,
        param2 = info.language,
        param3 = info.createdAt,
        param4 = info.expiresAt,
        param5 = info.source,
        immediate = info.isTracking
    ) {
        /**
         * Throws ClassCastException when the event's info is not a ConsentInfo.
         */
        constructor(event: ComplianceEvent, modifiedData: String?) : this((event.info as ConsentInfo), modifiedData)
    }
}
