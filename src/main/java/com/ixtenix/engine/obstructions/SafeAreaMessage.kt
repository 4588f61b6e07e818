package com.ixtenix.engine.obstructions

import moshi.Json
import moshi.JsonClass

/**
 * All four edges are required non-nullable Ints.
 */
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
