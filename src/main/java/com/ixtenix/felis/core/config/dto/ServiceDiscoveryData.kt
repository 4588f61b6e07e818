/*
 * Holds four nullable URL lists that Moshi maps to short JSON keys; @JsonClass makes Moshi use
 * ServiceDiscoveryDataJsonAdapter for this class.
 */
package com.ixtenix.felis.core.config.dto

import injection.StringList
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServiceDiscoveryData(
    @Json(name = "bUs") val baseUrls: StringList?,
    @Json(name = "aTUs") val navidadEventsUrls: StringList?,
    @Json(name = "hBUs") val navidadHbAuctionUrls: StringList?,
    @Json(name = "aAUs") val antiAddictionUrls: StringList?
)
