/*
 * Holds a battery level and charging flag that Moshi reads and writes under the JSON names "level"
 * and "charging".
 */
package com.ixtenix.felis.core.info

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BatteryInfo(
        @Json(name = "level")
        val level: Int,
        @Json(name = "charging")
        val charging: Boolean
)
