package com.ixtenix.felis.core.config.dto

import pi.Json
import pi.JsonClass

/**
 * iPN is required and non-null; cF may be null or absent.
 */
@JsonClass(generateAdapter = true)
internal data class AppData(
    @Json(name = "iPN")
    val installerPackageName: String,
    @Json(name = "cF")
    val certificateFingerprint: String?
)
