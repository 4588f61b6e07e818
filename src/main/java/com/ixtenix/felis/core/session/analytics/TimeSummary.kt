/*
 * Defines an analytics event that carries its payload as a plain string, along with the
 * seven-field time breakdown that the adapter above reads and writes as JSON.
 */
package com.ixtenix.felis.core.session.analytics

import analytics4.AnalyticsEvent
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

internal class `SessionAnalyticsEvents$TimeSummary`(
    groupId: String,
    eventId: String,
    timeStamp: Long,
    elapsedTime: Long?,
    alwaysEnabled: Boolean,
    extraValue: Long?,
    data: String?,
    param1: String?,
    param2: String?,
    param3: Long?,
    param4: Long?,
    param5: String?,
    flag: Boolean
) : AnalyticsEvent(
    groupId,
    eventId,
    timeStamp,
    elapsedTime,
    alwaysEnabled,
    extraValue,
    data,
    param1,
    param2,
    param3,
    param4,
    param5,
    flag
) {
    /**
     * Uses group "session-devel", id "time-summary" and the current wall-clock time in
     * milliseconds, leaves every optional field null and both flags false, so the caller supplies
     * only the data string.
     */
    constructor(data: String) : this("session-devel", "time-summary", System.currentTimeMillis(), null, false, null, data, null, null, null, null, null, false)

    /**
     * Every property is a non-null Long with no default value, so a JSON object must contain all
     * seven keys to decode.
     */
    @JsonClass(generateAdapter = true)
    data class TimeSummaryData(
        @Json(name = "session")
        val session: Long,
        @Json(name = "video")
        val video: Long,
        @Json(name = "interstitial")
        val interstitial: Long,
        @Json(name = "videoGallery")
        val videoGallery: Long,
        @Json(name = "crossPromo")
        val crossPromo: Long,
        @Json(name = "gameplay")
        val gameplay: Long,
        @Json(name = "splashAd")
        val splashAd: Long,
    )
}
