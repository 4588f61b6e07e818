/*
 * Reads and writes Overflow as a one-field JSON object. httpGetLimit is required and may not be
 * null; other keys are skipped.
 */
package com.a11.compliance.core.data.internal.persistence.model.tcf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OverflowJsonAdapter(moshi: Moshi) : JsonAdapter<Overflow>() {
    private val options: JsonReader.Options = JsonReader.Options.of("httpGetLimit")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "httpGetLimit")

    override fun fromJson(reader: JsonReader): Overflow {
        // Nullable so that an absent key can be told apart from a value; 0 is a valid limit and
        // cannot serve as a marker.
        var httpGetLimit: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present null throws unexpectedNull here; an absent key reaches missingProperty
                // below.
                0 -> httpGetLimit = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("httpGetLimit", "httpGetLimit", reader)
                -1 -> {
                    // Unknown keys are skipped with their values, so {"httpGetLimit":5,"x":1}
                    // reads as Overflow(5).
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Overflow(httpGetLimit ?: throw Util.missingProperty("httpGetLimit", "httpGetLimit", reader))
    }

    override fun toJson(writer: JsonWriter, value: Overflow?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("httpGetLimit")
        intAdapter.toJson(writer, value.httpGetLimit)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Overflow)"
}
