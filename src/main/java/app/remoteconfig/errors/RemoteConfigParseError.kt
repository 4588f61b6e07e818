/*
 * Analytics event for a failed remote config parse, carrying the library version, and the base URL
 * joined with the exception text.
 */
package app.remoteconfig.errors

import analytics4.AnalyticsEvent

internal class RemoteConfigParseError(
    libraryVersion: String,
    baseUrl: String,
    exception: Exception,
    elapsedTime: Long?
) : AnalyticsEvent(
    groupId = "remote-config",
    eventId = "request-parse-error",
    elapsedTime = elapsedTime,
    alwaysEnabled = true,
    param1 = libraryVersion,
    param2 = "$baseUrl:$exception",
    immediate = true
)
