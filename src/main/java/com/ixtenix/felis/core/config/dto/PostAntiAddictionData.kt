package com.ixtenix.felis.core.config.dto

import pi.Json
import pi.JsonClass

/**
 * Both fields are required. The adapter rejects an absent key or a JSON null for either one.
 */
@JsonClass(generateAdapter = true)
internal data class PostAntiAddictionData(
    @Json(name = "uAG") val userAgeGroup: String,
    @Json(name = "gPId") val gapiPlayerId: String
)
