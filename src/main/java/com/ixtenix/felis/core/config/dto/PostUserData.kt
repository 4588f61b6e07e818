/*
 * User details posted in a request body; every property is nullable, so any of the four short JSON
 * keys may be absent or null.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PostUserData(
    @field:Json(name = "aGG")
    internal val ageGateGender: Int?,
    @field:Json(name = "cC")
    internal val userChosenCountryCode: String?,
    @field:Json(name = "fId")
    internal val puaFirebaseTrackingId: String?,
    @field:Json(name = "aAUGD")
    internal val antiAddictionUserGridData: PostAntiAddictionData?
)
