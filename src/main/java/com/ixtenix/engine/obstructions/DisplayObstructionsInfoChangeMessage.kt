/*
 * Describes one display-layout update: orientation text, a list of obstructed rectangles and the
 * safe-area insets, each required when read from JSON.
 */
package com.ixtenix.engine.obstructions

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisplayObstructionsInfoChangeMessage(
    @field:Json(name = "orientation")
    val orientation: String,

    @field:Json(name = "obstructions")
    val obstructions: List<ObstructionMessage>,

    @field:Json(name = "safeArea")
    val safeArea: SafeAreaMessage
)
