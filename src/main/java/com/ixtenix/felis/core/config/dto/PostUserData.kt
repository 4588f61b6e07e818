package com.ixtenix.felis.core.config.dto

import pi.p_2
import pi.s_2

/**
 * Every property is nullable, so an empty JSON object gives all nulls.
 */
@s_2(generateAdapter = true)
data class PostUserData(
    @field:p_2(name = "aGG")
    internal val ageGateGender: Int?,
    @field:p_2(name = "cC")
    internal val userChosenCountryCode: String?,
    @field:p_2(name = "fId")
    internal val puaFirebaseTrackingId: String?,
    @field:p_2(name = "aAUGD")
    internal val antiAddictionUserGridData: PostAntiAddictionData?
)
