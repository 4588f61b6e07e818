package com.ixtenix.felis.core.config.dto

import pi.Json
import pi.JsonClass

/**
 * The url list is required, but an empty list still parses.
 */
@JsonClass(generateAdapter = true)
internal data class ConnectivityTestData(
    @Json(name = "us")
    val urls: List<String>
)
