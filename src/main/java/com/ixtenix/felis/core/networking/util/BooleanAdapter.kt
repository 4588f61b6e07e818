/*
 * Moshi adapter pair for values qualified with ForceToBoolean: writes pass the Boolean through,
 * and reads keep JSON booleans as they are, turn strings into true only for "true" in any case,
 * and skip other tokens, returning false.
 */
package com.ixtenix.felis.core.networking.util

import app.lazy.LogUtils
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

class BooleanAdapter {
    @ToJson
    fun toJson(@ForceToBoolean value: Boolean) = value

    @ForceToBoolean
    @FromJson
    fun fromJson(reader: JsonReader) = when (reader.peek()) {
        JsonReader.Token.BOOLEAN -> reader.nextBoolean()
        JsonReader.Token.STRING -> reader.nextString().toBoolean().also {
            LogUtils.getLogger()
            reader.path
        }
        else -> {
            // Consume the unsupported value so the reader stays in sync.
            reader.skipValue()
            false
        }
    }
}
