/*
 * Builds the iap service-connection event from the connection result as a string, the error code
 * and the duration.
 */
package iap.events

import analytics4.AnalyticsEvent

class ServiceConnectionEvent (
    errorCode: String?,
    connectionDuration: Long,
    connectionResult: Boolean
): AnalyticsEvent(
    "iap",
    "service-connection",
    param1 = connectionResult.toString(),
    param2 = errorCode,
    param3 = connectionDuration
)
