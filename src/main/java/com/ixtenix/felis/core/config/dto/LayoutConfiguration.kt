/*
 * Layout settings read from JSON: required unitType ("uT") and priorityPlan list ("pP"), optional
 * maxPositions ("mPs").
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class LayoutConfiguration(
    @Json(name = "uT")
    val unitType: String,

    @Json(name = "pP")
    val priorityPlan: List<String>,

    @Json(name = "mPs")
    val maxPositions: Int?
)
