package app.remoteconfig.errors

import analytics4.AnalyticsEvent
import injection.toErrorMessage

/**
 * The exception is formatted by toErrorMessage, and the data goes out with the event.
 */
internal class RemoteConfigErrorDetails(
    libraryVersion: String,
    baseUrl: String,
    exception: Exception,
    data: String
    ): AnalyticsEvent(
    groupId = "remote-config-error",
    eventId = "request-parse-error-details",
    data = data,
    param1 = libraryVersion,
    param2 = "$baseUrl:${exception.toErrorMessage()}",
    immediate = true
)
