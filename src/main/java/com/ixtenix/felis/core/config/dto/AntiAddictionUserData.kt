package com.ixtenix.felis.core.config.dto

import pi.Json
import pi.JsonClass

/**
 * Both fields are required strings; a null or missing key fails parsing.
 */
@JsonClass(generateAdapter = true)
internal data class AntiAddictionUserData(
    @Json(name = "gPId")
    val gapiPlayerId: String,
    @Json(name = "uAG")
    val ageGroup: String
)
