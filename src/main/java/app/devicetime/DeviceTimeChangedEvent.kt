/*
 * Analytics event recording a device time change, sending the difference as elapsed time.
 */
package app.devicetime

import analytics4.AnalyticsEvent

internal data class DeviceTimeChangedEvent(val timeDifference: Long) : AnalyticsEvent(
    groupId = "session-devel",
    eventId = "device-time",
    elapsedTime = timeDifference,
    alwaysEnabled = true
)
