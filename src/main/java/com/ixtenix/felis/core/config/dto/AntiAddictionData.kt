package com.ixtenix.felis.core.config.dto

import moshi.Json
import moshi.JsonClass

/**
 * ageGroupTypes is required. modes may be null or absent but has no default.
 */
@JsonClass(generateAdapter = true)
data class AntiAddictionData(
        @Json(name = "aGTs")
        val ageGroupTypes: List<AgeGroupTypeData>,
        @Json(name = "ms")
        val modes: List<AntiAddictionModeData>?)
