package compliance

import analytics3.BaseAnalytics
import app.consent.ComplianceEvent
import app.consent.model.ConsentInfo
import sdk.config.ConfigCallback

/**
 * Forwards compliance events to analytics.
 *
 * For the `compliance` group with `pref-collection-completed`, the Firebase ID is
 * injected into the event data as `firebaseId` when it is available; all other
 * events are forwarded with their data unchanged.
 */
class ComplianceEventForwarder(
    private val analytics: BaseAnalytics,
    private val mapper: ComplianceEventMapper
) : ConfigCallback {

    override fun onConfigLoaded(event: ComplianceEvent) {
        // Throws ClassCastException when the event's info is not a ConsentInfo.
        val info = event.info as ConsentInfo
        val analyticsEvent = if (info.getGroupId() == "compliance" && info.getConsentGroup() == "pref-collection-completed") {
            // Null data stays null, so the mapper falls back to info.data.
            val modifiedData = info.getData()?.let { value ->
                val firebaseId = mapper.analytics.getFirebaseInstanceId()
                // Without a Firebase ID the data is forwarded unchanged.
                firebaseId?.let { id ->
                    check(value.first() == '{' && value.last() == '}') { "Invalid JSON string: $value" }
                    // Example: {"a":1} with ID X becomes {"firebaseId":"X","a":1}.
                    if (value.substring(1, value.length - 1).isBlank()) """{"firebaseId":"$id"}"""
                    else value.replaceFirst("{", """{"firebaseId":"$id",""")
                }
                    ?: value
            }
            ComplianceEventMapper.ComplianceAnalyticsEvent(event, modifiedData)
        } else {
            ComplianceEventMapper.ComplianceAnalyticsEvent(event, null)
        }
        analytics.logEventIfActive(analyticsEvent)
    }
}
