/*
 * One display obstruction from JSON: a rectangle string under "r" and a transparency flag under
 * "t", both required.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisplayObstructionData(
    @field:Json(name = "r")
    val rectangle: String,
    @field:Json(name = "t")
    val transparent: Boolean,
)
