/*
 * Privacy banner content read from JSON: id ("id"), title ("t") and url ("u"), all required
 * strings.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class NativePrivacyPolicyBannerData(
    @Json(name = "id")
    val id: String,

    @Json(name = "t")
    val title: String,

    @Json(name = "u")
    val url: String
)
