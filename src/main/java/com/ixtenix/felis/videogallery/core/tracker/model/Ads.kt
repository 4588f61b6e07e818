/*
 * Holds an ad type, a mid-roll count and pre-/post-roll flags on top of Tracker's elapsed time;
 * each field is defaulted, so any may be absent from JSON.
 */
package com.ixtenix.felis.videogallery.core.tracker.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Ads(
    @Json(name = "type") val adType: String? = null,
    @Json(name = "midRolls") val midRolls: Long = 0,
    @Json(name = "preRoll") val preRoll: Boolean = false,
    @Json(name = "postRoll") val postRoll: Boolean = false,
) : Tracker() {
    override fun toString(): String {
        return "Ad(${super.toString()}, type=$adType, preRoll=$preRoll, midRolls=$midRolls, postRoll=$postRoll)"
    }
}
