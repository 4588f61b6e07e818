/*
 * Spending and play-time limits for one age group, named by a string; prices are Doubles, and
 * playtime is in whole minutes with extra rules in gameTimeRules.
 */
package com.ixtenix.felis.core.config.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AntiAddictionMode(
    val ageGroupType: String,
    val maxIapPrice: Double,
    val maxMonthlyExpenditure: Double,
    val maxInGameTimeMinutes: Int,
    val gameTimeRules: List<GameTimeRule>,
)
