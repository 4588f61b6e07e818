/*
 * Holds the four safe-area insets (top, bottom, left and right) as integers, all of which must
 * appear in JSON.
 */
package com.ixtenix.engine.obstructions

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SafeAreaMessage(
    @field:Json(name = "top")
    val top: Int,
    
    @field:Json(name = "bottom")
    val bottom: Int,

    @field:Json(name = "left")
    val left: Int,

    @field:Json(name = "right")
    val right: Int
)
