/*
 * Holds one play interval as a start hour and end hour, both kept as strings.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlayIntervalData(
    @Json(name = "sH") val startHour: String,
    @Json(name = "eH") val endHour: String
)
