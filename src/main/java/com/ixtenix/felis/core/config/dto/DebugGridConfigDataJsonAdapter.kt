/*
 * Converts DebugGridConfigData to and from a JSON object whose only recognised key is "sNDB",
 * holding a nullable boolean. fromJson walks the object's keys, keeps the value of "sNDB" and
 * skips every other key. It builds the result even when the key is absent, leaving the flag null.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * adapter for [DebugGridConfigData]
 */
class DebugGridConfigDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DebugGridConfigData>() {
    /**
     * The position of each name here is the index selectName returns, so "sNDB" maps to branch 0.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sNDB")
    private val showNativeDebugMenuAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "showNativeDebugMenu")

    override fun fromJson(reader: JsonReader): DebugGridConfigData {
        var showNativeDebugMenu: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any name not in options, so extra keys are skipped instead
            // of failing. A repeated "sNDB" overwrites the earlier value, so the last one wins.
            when (reader.selectName(options)) {
                0 -> showNativeDebugMenu = showNativeDebugMenuAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DebugGridConfigData(
            showNativeDebugMenu = showNativeDebugMenu,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: DebugGridConfigData?,
    ) {
        // This adapter refuses a null object; callers writing nullable values must wrap it with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        writer.beginObject()
        writer.name("sNDB")
        showNativeDebugMenuAdapter.toJson(writer, value_.showNativeDebugMenu)
        writer.endObject()
    }

    override fun toString(): String = buildString(41) { append("GeneratedJsonAdapter(DebugGridConfigData)") }
}
