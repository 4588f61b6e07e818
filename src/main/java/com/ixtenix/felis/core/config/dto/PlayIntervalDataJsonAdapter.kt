/*
 * Converts PlayIntervalData to and from a JSON object keyed "sH" and "eH". fromJson reads the keys
 * in any order into nullable locals and skips unknown keys. It builds the object only after the
 * JSON object is closed, so both keys must be present and neither may be null. toJson always
 * writes start before end.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class PlayIntervalDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PlayIntervalData>() {

    /**
     * Each name's position is the index selectName returns, so the when branches below depend on
     * this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sH", "eH")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "startHour")

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): PlayIntervalData? {
        var startHour: String? = null
        var endHour: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value. The result -1 means the name matched
            // neither key, so skipName then skipValue drop that name and its whole value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null fails here. An absent key fails later, when the object
                    // is built.
                    startHour = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "startHour",
                        "sH",
                        reader
                    )
                }
                1 -> {
                    endHour = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "endHour",
                        "eH",
                        reader
                    )
                }
            }
        }
        reader.endObject()
        // Missing keys are detected only here. If both are absent, the error names startHour,
        // because it is checked first.
        return PlayIntervalData(
            startHour = startHour ?: throw Util.missingProperty("startHour", "sH", reader),
            endHour = endHour ?: throw Util.missingProperty("endHour", "eH", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: PlayIntervalData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sH")
        stringAdapter.toJson(writer, value_.startHour)
        writer.name("eH")
        stringAdapter.toJson(writer, value_.endHour)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PlayIntervalData)".toString()
}
