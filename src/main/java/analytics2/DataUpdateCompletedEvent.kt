/*
 * Reports a finished data update under group compliance, event data-update-completed: the DataType
 * name goes to param1, the mode tag to param2 and the bundle location to param5; it is neither
 * always consented nor immediate.
 */
package analytics2

import com.a11.compliance.core.analytics.ComplianceMode

class DataUpdateCompletedEvent(elapsedTime: Long,
                               dataType: DataType,
                               complianceMode: ComplianceMode,
                               param3: Long,
                               bundleExtractingLocation: String
): AnalyticsEvent(
    groupId = "compliance",
    eventId = "data-update-completed",
    elapsedTime = elapsedTime,
    param1 = dataType.name,
    param2 = complianceMode.tag,
    param3 = param3,
    param5 = bundleExtractingLocation
)
