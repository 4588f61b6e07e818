/*
 * Anti-addiction limits for one age group type, each property bound by @Json to a short key; all
 * five are required and non-null.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AntiAddictionModeData(
    @Json(name = "aGT")
    val ageGroupType: String,
    @Json(name = "mIP")
    val maxIapPrice: Double,
    @Json(name = "mME")
    val maxMonthlyExpenditure: Double,
    @Json(name = "mIGTM")
    val maxInGameTimeMinutes: Int,
    @Json(name = "gTRs")
    val gameTimeRules: List<GameTimeRuleData>
)
