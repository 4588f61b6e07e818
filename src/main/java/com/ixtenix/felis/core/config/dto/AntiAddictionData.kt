/*
 * Holds a required list of age groups under "aGTs" and a nullable list of modes under "ms".
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AntiAddictionData(
        @Json(name = "aGTs")
        val ageGroupTypes: List<AgeGroupTypeData>,
        @Json(name = "ms")
        val modes: List<AntiAddictionModeData>?)
