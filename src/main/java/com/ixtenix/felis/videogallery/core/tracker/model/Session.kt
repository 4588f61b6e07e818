/*
 * Holds source, url, a mutable string set uniqueVideos and two counters on top of Tracker's
 * elapsed time; each field is defaulted, uniqueVideos to a fresh empty set per instance.
 */
package com.ixtenix.felis.videogallery.core.tracker.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Session(
    @Json(name = "source") val source: String? = null,
    @Json(name = "url") val url: String? = null,
    @Json(name = "uniqueVideos") val uniqueVideos: MutableSet<String> = mutableSetOf(),
    @Json(name = "completedVideos") val completedVideos: Long = 0,
    @Json(name = "totalPlayTime") val totalPlayTime: Long = 0,
) : Tracker() {
    override fun toString(): String {
        return "Session(${super.toString()}, source=$source, uniqueVideos=$uniqueVideos, completedVideos=$completedVideos, totalPlayTime=$totalPlayTime)"
    }
}
