/*
 * Holds device settings read from JSON under short keys. The two properties with defaults may be
 * absent, while "dNs" and "sBEs" must be passed but may be null.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceInfoData(
    @field:Json(name = "dOI")
    val displayObstructionsInfo: DisplayObstructionsInfoData? = null,
    @field:Json(name = "dNs")
    val disableNotifications: String?,
    @field:Json(name = "sBEs")
    val batchBigQueryEvents: Boolean?,
    @field:Json(name = "aWD")
    val anrWatchDog: AnrWatchDogData? = null,
)
