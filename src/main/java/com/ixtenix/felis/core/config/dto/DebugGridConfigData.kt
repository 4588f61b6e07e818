package com.ixtenix.felis.core.config.dto

import pi.Json
import pi.JsonClass

/**
 * Nullable with no default, so a missing or null sNDB key gives null.
 */
@JsonClass(generateAdapter = true)
internal data class DebugGridConfigData(
    @Json(name = "sNDB")
    val showNativeDebugMenu: Boolean?
)
