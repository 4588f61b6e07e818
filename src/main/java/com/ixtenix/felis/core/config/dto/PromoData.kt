/*
 * Promotion settings wrapping one required game wall configuration under the key "gWC".
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PromoData(
    @field:Json(name = "gWC")
    val gameWallConfigurationData: GameWallConfigurationData
)
