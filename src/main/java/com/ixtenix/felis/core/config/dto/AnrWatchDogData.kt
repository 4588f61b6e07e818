package com.ixtenix.felis.core.config.dto

import moshi.Json
import moshi.JsonClass

/**
 * Only threshold is required; action and memoryTrimLevelFilters have defaults.
 */
@JsonClass(generateAdapter = true)
data class AnrWatchDogData(
        @Json(name = "t")
        val threshold: Long,
        @Json(name = "a")
        val action: Int = 0,
        @Json(name = "mTLF")
        val memoryTrimLevelFilters: List<Int>? = null)
