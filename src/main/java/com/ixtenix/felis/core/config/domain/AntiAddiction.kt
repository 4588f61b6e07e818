/*
 * Pairs a list of age ranges with a list of limit modes, both read from JSON through Moshi.
 */
package com.ixtenix.felis.core.config.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AntiAddiction(
    val ageGroupType: List<AgeGroupType>,
    val modes: List<AntiAddictionMode>,
)
