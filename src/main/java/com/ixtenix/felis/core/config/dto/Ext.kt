/*
 * An optional list of popup settings read from the JSON key "ps", null when absent.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Ext(
    @field:Json(name = "ps")
    val popupSettings: List<PopupSettings>? = null,
)
