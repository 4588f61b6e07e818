/*
 * Describes one rectangle on the display by integer position and size plus a transparency flag;
 * every field must appear in JSON.
 */
package com.ixtenix.engine.obstructions

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ObstructionMessage(
    @field:Json(name = "x")
    val x: Int,

    @field:Json(name = "y")
    val y: Int,

    @field:Json(name = "width")
    val width: Int,

    @field:Json(name = "height")
    val height: Int,

    @field:Json(name = "transparent")
    val transparent: Boolean
)
