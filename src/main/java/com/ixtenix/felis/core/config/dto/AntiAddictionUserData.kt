/*
 * Pairs a player identifier with an age group; both keys are required, non-null strings.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AntiAddictionUserData(
    @Json(name = "gPId")
    val gapiPlayerId: String,
    @Json(name = "uAG")
    val ageGroup: String
)
