package com.ixtenix.felis.videogallery.core.tracker.model

import android.os.SystemClock
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class Tracker(@Json(name = "elapsedTime") var elapsedTime: Long = 0L) {

    /**
     * startTime is never serialized, so a deserialized instance starts timing when it is read.
     */
    @Transient
    var startTime = SystemClock.elapsedRealtime()

    /**
     * Adds the span since startTime and restarts the clock; with start 1000 and calls at 1500 and
     * 2000, each call adds 500.
     */
    fun updateElapsedTime() {
        val realTime = SystemClock.elapsedRealtime()
        elapsedTime += realTime - startTime
        startTime = realTime
    }

    override fun toString(): String {
        return "elapsedTime=$elapsedTime"
    }
}
