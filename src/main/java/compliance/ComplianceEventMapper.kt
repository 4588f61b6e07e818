/*
 * Builds an AnalyticsEvent from a compliance event's ConsentInfo, copying its group, consent
 * group, times, consent and tracking flags and subject fields into the event's slots.
 */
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
     * A non-null modifiedData replaces the consent's own data, while null keeps info.getData().
     */
    class ComplianceAnalyticsEvent private constructor(info: ConsentInfo, modifiedData: String?) : AnalyticsEvent(
        groupId = info.getGroupId(),
        eventId = info.getConsentGroup(),
        timeStamp = info.getTimeStamp(),
        elapsedTime = info.getUpdatedAt(),
        alwaysEnabled = info.isConsented(),
        data = modifiedData ?: info.getData(),
        param1 = info.getSubjectId(),
        param2 = info.getLanguage(),
        param3 = info.getCreatedAt(),
        param4 = info.getExpiresAt(),
        param5 = info.getSource(),
        immediate = info.isTracking()
    ) {
        /**
         * The cast throws ClassCastException when event.info is not a ConsentInfo.
         */
        constructor(event: ComplianceEvent, modifiedData: String?) : this((event.info as ConsentInfo), modifiedData)
    }
}
