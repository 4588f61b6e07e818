package analytics2

import com.a11.compliance.core.analytics.ComplianceMode

/**
 * Unlike DataUpdateCompletedEvent, this event is always consented and immediate. param5 may be
 * null.
 */
class PrefCollectorFailedEvent(
    elapsedTime: Long,
    prefCollectorId: String,
    complianceMode: ComplianceMode,
    param3: Long,
    param5: String?
): AnalyticsEvent(
    groupId = "compliance",
    eventId = "pref-collector-failed",
    elapsedTime = elapsedTime,
    alwaysEnabled = true,
    param1 = prefCollectorId,
    param2 = complianceMode.tag,
    param3 = param3,
    param5 = param5,
    immediate = true
)
