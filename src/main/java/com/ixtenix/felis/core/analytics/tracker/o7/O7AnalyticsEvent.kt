/*
 * Holds one analytics event whose properties map to short JSON keys such as seqNum, gid and sid;
 * O7AnalyticsEventJsonAdapter reads and writes it. The immediate flag is transient and has no JSON
 * key, so it is never written and always comes back false after reading.
 */
package com.ixtenix.felis.core.analytics.tracker.o7

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * generateAdapter = true makes Moshi use the generated O7AnalyticsEventJsonAdapter rather than
 * reflection; sequenceNumber is the only var and defaults to 0.
 */
@JsonClass(generateAdapter = true)
data class O7AnalyticsEvent(
    @Json(name = "seqNum") var sequenceNumber: Int = 0,
    @Json(name = "gid") val groupId: String,
    @Json(name = "eid") val eventId: String,
    @Json(name = "rts") val timeStamp: Long?,
    @Json(name = "p1") val param1: String?,
    @Json(name = "p2") val param2: String?,
    @Json(name = "p3") val param3: Long?,
    @Json(name = "p4") val param4: Long?,
    @Json(name = "p5") val param5: String?,
    @Json(name = "data") val data: String?,
    @Json(name = "reportingId") val reportingId: String?,
    @Json(name = "res") val elapsedTime: Long?,
    @Json(name = "appVersion") val appVersion: String,
    @Json(name = "sid") val sessionId: Long,
    @Json(name = "usid") val engineSessionId: Long?,
    @Json(name = "wifi") val network: Int,
    @Json(name = "rtzo") val timeZoneOffset: Int,
    @Json(name = "oDE") val isOnDemand: Boolean?,
    // Not serialized
    @Json(name = "immediate") @Transient val immediate: Boolean = false
) {
    companion object
}
