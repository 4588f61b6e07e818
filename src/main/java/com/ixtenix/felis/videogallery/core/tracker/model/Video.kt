/*
 * Holds per-video watch-tracking state for JSON storage through a Moshi-generated adapter.
 * Properties marked @Transient are left out of the JSON and take their defaults when read back.
 */
package com.ixtenix.felis.videogallery.core.tracker.model

import com.ixtenix.felis.videogallery.core.tracker.VideoGalleryTracker
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only finishEventSent, isPlaying and the contents of maxPointsSeen can change after construction,
 * so any other update needs a new instance.
 */
@JsonClass(generateAdapter = true)
class Video(
    @Json(name = "id")
    val id: String? = null,
    @Json(name = "duration")
    val duration: Long = 0L,
    @Json(name = "secondsWatched")
    val secondsWatched: Long = 0L,
    @Json(name = "maxPointsSeen")
    val maxPointsSeen: MutableSet<Int> = mutableSetOf(),
    @Transient
    val lastPosition: Long = Long.MAX_VALUE,
    @Transient
    val playlistId: String? = null,
    @Transient
    val playSource: VideoGalleryTracker.PlaySource = VideoGalleryTracker.PlaySource.PlayButton,
    @Transient
    val previousVideoId: String? = null,
    @Json(name = "playEventSent")
    val playEventSent: Boolean = false,
    @Json(name = "finishEventSent")
    var finishEventSent: Boolean = false,
    @Json(name = "completeEventSent")
    val completeEventSent: Boolean = false,
    @Transient
    var isPlaying: Boolean = false
) {
    /**
     * Spelled out by hand because this is not a data class. It includes the transient properties,
     * and equality stays identity-based.
     */
    override fun toString(): String =
        "Video(id=$id, duration=$duration, secondsWatched=$secondsWatched, maxPointsSeen=$maxPointsSeen, " +
            "lastPosition=$lastPosition, playlistId=$playlistId, playSource=$playSource," +
            "previousVideoId=$previousVideoId, playEventSent=$playEventSent, finishEventSent=$finishEventSent, " +
            "completeEventSent=$completeEventSent, isPlaying=$isPlaying)"
}
