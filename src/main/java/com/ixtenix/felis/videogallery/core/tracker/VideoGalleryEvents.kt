/*
 * Defines the analytics event sent when a gallery video finishes, together with the JSON payload
 * it carries.
 */
package com.ixtenix.felis.videogallery.core.tracker

import analytics4.AnalyticsEvent
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

internal class VideoGalleryEvents {
    /**
     * Passes its arguments straight to AnalyticsEvent under other names: priority becomes
     * timeStamp, isRemote becomes alwaysEnabled, extras becomes extraValue, jsonExtras becomes
     * data and isQueueable becomes immediate, so callers must use these parameter names.
     */
    class Finish(
            eventGroup: String,
            eventName: String,
            priority: Long = 0,
            duration: Long?,
            isRemote: Boolean = false,
            extras: Long? = null,
            jsonExtras: String?,
            param1: String?,
            param2: String?,
            param3: Long?,
            param4: Long?,
            param5: String?,
            isQueueable: Boolean = false
    ) : AnalyticsEvent(
            groupId = eventGroup,
            eventId = eventName,
            timeStamp = priority,
            elapsedTime = duration,
            alwaysEnabled = isRemote,
            extraValue = extras,
            data = jsonExtras,
            param1 = param1,
            param2 = param2,
            param3 = param3,
            param4 = param4,
            param5 = param5,
            immediate = isQueueable
    ) {

        /**
         * Holds the ad counts and unique seconds played; the Json annotations fix the hyphenated
         * keys, such as pre-rolls, that go into the event's JSON extras.
         */
        @JsonClass(generateAdapter = true)
        internal data class FinishData(
                @Json(name = "pre-rolls") val preRolls: Long,
                @Json(name = "mid-rolls") val midRolls: Long,
                @Json(name = "post-roll") val postRoll: Long,
                @Json(name = "uniqueVideoSecondsPlayed") val uniqueVideoSecondsPlayed: Long
        )
    }
}
