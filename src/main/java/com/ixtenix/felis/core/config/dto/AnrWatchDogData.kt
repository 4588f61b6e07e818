/*
 * Data read from the short JSON keys "t", "a" and "mTLF", where threshold is required, action
 * defaults to 0 and the filter list defaults to null.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AnrWatchDogData(
        @Json(name = "t")
        val threshold: Long,
        @Json(name = "a")
        val action: Int = 0,
        @Json(name = "mTLF")
        val memoryTrimLevelFilters: List<Int>? = null)
