/*
 * Describes a game-time rule mapped to short JSON keys: a date, an optional minute cap and play
 * intervals.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GameTimeRuleData(
    @Json(name = "d")
    val date: Long,
    @Json(name = "mIGTM")
    val maxInGameTimeMinutes: Int?,
    @Json(name = "pIs")
    val playIntervals: List<PlayIntervalData>
)
