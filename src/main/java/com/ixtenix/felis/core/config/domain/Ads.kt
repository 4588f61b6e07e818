/*
 * Ad settings read from JSON by a generated Moshi adapter; only adQualityTrackingId may be null.
 */
package com.ixtenix.felis.core.config.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Ads(
    val adQualityTrackingId: String?,
    val interstitial: Interstitial,
    val rewarded: Rewarded,
    val splash: Splash,
)
