/*
 * Groups the obstruction list with an overrideApi flag and an orientation string; all three are
 * required JSON fields under "oA", "os" and "o".
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisplayObstructionsInfoData(
    @field:Json(name = "oA")
    val overrideApi: Boolean,
    @field:Json(name = "os")
    val obstructions: List<DisplayObstructionData>,
    @field:Json(name = "o")
    val orientation: String,
)
