/*
 * Holds a user's paying status, country code and nested anti-addiction data, all optional and
 * mapped from short JSON keys.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserData(
    @Json(name = "iPU") val isPayingUser: Boolean?,
    @Json(name = "cC") val countryCode: String?,
    @Json(name = "aAUGD") val antiAddictionUserData: AntiAddictionUserData?
)
