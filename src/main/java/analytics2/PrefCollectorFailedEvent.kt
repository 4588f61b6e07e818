package analytics2

import com.a11.compliance.core.analytics.ComplianceMode

/**
 * Unlike DataUpdateCompletedEvent, this event is always consented and immediate. reason may be
 * null.
 */
class PrefCollectorFailedEvent(
    timeToCompletedOrError: Long,
    collectorId: String,
    complianceMode: ComplianceMode,
    sessionId: Long,
    reason: String?
): AnalyticsEvent(
    groupId = "compliance",
    eventId = "pref-collector-failed",
    elapsedTime = timeToCompletedOrError,
    alwaysEnabled = true,
    param1 = collectorId,
    param2 = complianceMode.tag,
    param3 = sessionId,
    param5 = reason,
    immediate = true
)
