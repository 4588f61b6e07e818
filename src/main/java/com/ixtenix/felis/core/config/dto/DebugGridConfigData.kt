/*
 * Optional native debug menu flag under the key sNDB; null when absent.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DebugGridConfigData(
    @Json(name = "sNDB")
    val showNativeDebugMenu: Boolean?
)
