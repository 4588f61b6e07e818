package com.ixtenix.felis.core.config.dto

import injection.StringList
import pi.Json
import pi.JsonClass

/**
 * All four lists are nullable, so any key may be missing from the JSON.
 */
@JsonClass(generateAdapter = true)
data class ServiceDiscoveryData(
    @Json(name = "bUs") val baseUrls: StringList?,
    @Json(name = "aTUs") val navidadEventsUrls: StringList?,
    @Json(name = "hBUs") val navidadHbAuctionUrls: StringList?,
    @Json(name = "aAUs") val antiAddictionUrls: StringList?
)
