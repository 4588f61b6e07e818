/*
 * Holds one layout entry read from the short JSON keys uT, pP and mPs; maxPositions may be null.
 */
package com.ixtenix.felis.core.config.domain

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LayoutSetting(
    @Json(name = "uT") val unitType: LayoutUnitType,
    @Json(name = "pP") val priorityPlan: List<PriorityPlan>,
    @Json(name = "mPs") val maxPositions: Int?
)
