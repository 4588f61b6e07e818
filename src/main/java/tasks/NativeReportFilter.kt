/*
 * Reads a native report's JSON object once with a JsonReader and answers whether it should be
 * discarded. shouldDiscard walks the top-level names, handing the app value to filterApp and the
 * exceptions array to filterErrorClass; each helper consumes its value and returns false to signal
 * a discard. Release stages come from NativeInterface at construction unless passed in, and an
 * empty collection disables the stage check.
 */
package tasks

import android.util.JsonReader
import android.util.JsonToken
import com.bugsnag.android.Logger
import com.bugsnag.android.NativeInterface

/**
 * Decides whether a native report is discarded because of its release stage
 * or the error class of one of its exceptions:
 *
 * app {
 *   releaseStage: "production"
 * }
 * exceptions: [{
 *   errorClass: "MyClass"
 * }]
 *
 */

internal class NativeReportFilter(
    val logger: Logger,
    val releaseStages: Collection<String> = NativeInterface.getEnabledReleaseStages()
        ?: emptyList()
) {
    fun shouldDiscard(reader: JsonReader): Boolean {
        var missingApp = true
        var missingExceptions = true
        reader.beginObject()
        // Stops reading once both app and exceptions were seen, so remaining keys stay unread and
        // the reader is left inside the object.
        while (reader.hasNext() && (missingApp || missingExceptions)) {
            val name = reader.nextName()
            if ("app" == name) {
                missingApp = false
                if (!filterApp(reader)) {
                    return true
                }
            } else if ("exceptions" == name) {
                missingExceptions = false
                if (!filterErrorClass(reader)) {
                    return true
                }
            } else {
                reader.skipValue()
            }
        }
        return false
    }

    private fun filterApp(reader: JsonReader): Boolean {
        // With no enabled stages the app value is skipped unchecked; otherwise a releaseStage of
        // "debug" against ["production"] returns false.
        if (releaseStages.isNotEmpty()) {
            reader.beginObject()
            while (reader.peek() != JsonToken.END_OBJECT) {
                if ("releaseStage" == reader.nextName()) {
                    val releaseStage = reader.nextString()
                    if (!releaseStages.contains(releaseStage)) {
                        return false
                    }
                } else {
                    reader.skipValue()
                }
            }
            reader.endObject()
        } else {
            reader.skipValue()
        }
        return true
    }

    private fun filterErrorClass(reader: JsonReader): Boolean {
        reader.beginArray()
        while (reader.peek() != JsonToken.END_ARRAY) {
            reader.beginObject()
            while (reader.peek() != JsonToken.END_OBJECT) {
                if ("errorClass" == reader.nextName()) {
                    val errorClass = reader.nextString()
                    // The first exception whose errorClass is discarded ends the scan, leaving the
                    // reader mid-array.
                    if (NativeInterface.isDiscardErrorClass(errorClass)) {
                        logger.e("Discarding native report due to errorClass")
                        return false
                    }
                } else {
                    reader.skipValue()
                }
            }
            reader.endObject()
        }
        reader.endArray()
        return true
    }
}
