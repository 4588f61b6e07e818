/*
 * Holds game wall settings mapped to short JSON keys: an enabled flag, optional ad, offer, app,
 * layout, reward and video-gallery settings, and two session counts.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only oCPS and oVUS carry defaults, both 0; gWE is the one non-null field without a default.
 */
@JsonClass(generateAdapter = true)
data class GameWallConfigurationData(
    @Json(name = "gWE")
    val enabled: Boolean,
    @Json(name = "sAb")
    val showAdBanner: Boolean?,
    @Json(name = "sAL")
    val showAdLabel: Boolean?,
    @Json(name = "o")
    val offers: List<GameWallOfferData>?,
    @Json(name = "a")
    val connectedApps: List<GameWallConnectedAppData>?,
    @Json(name = "l")
    val layoutSettings: List<LayoutConfiguration>?,
    @Json(name = "rE")
    val rewardEnabled: Boolean?,
    @Json(name = "rA")
    val rewardAmount: Int?,
    @Json(name = "rIH")
    val rewardInterval: Int?,
    @Json(name = "imsU")
    val impressionUrl: String?,
    @Json(name = "oCPS")
    val boardingIconsSession: Int = 0,
    @Json(name = "oVUS")
    val boardingVideoUnitSession: Int = 0,
    @Json(name = "vGIE")
    val showVideoGallery: Boolean?
)
