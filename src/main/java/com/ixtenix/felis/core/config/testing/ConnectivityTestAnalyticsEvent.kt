/*
 * Wraps connectivity test results, already serialized to a string, as an analytics event in the
 * "connectivity" group, flagged alwaysEnabled.
 */
package com.ixtenix.felis.core.config.testing

import analytics4.AnalyticsEvent
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

class ConnectivityTestAnalyticsEvent(
    results: String
) : AnalyticsEvent(
    groupId = "connectivity",
    eventId = "connectivity",
    data = results,
    alwaysEnabled = true
) {


    /**
     * One measurement per URL: elapsed time, URL and response text.
     */
    @JsonClass(generateAdapter = true)
    class Data(
        @Json(name = "rT") val requestTime: Long,
        @Json(name = "u") val url: String,
        @Json(name = "r") val response: String
    )
}
