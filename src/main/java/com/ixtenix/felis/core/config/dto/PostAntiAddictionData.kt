/*
 * Holds a user's age group and a player id as two required strings.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PostAntiAddictionData(
    @Json(name = "uAG") val userAgeGroup: String,
    @Json(name = "gPId") val gapiPlayerId: String
)
