/*
 * Converts DisplayObstructionData to and from a JSON object with keys "r" and "t". Both fields are
 * required. fromJson throws as soon as either key holds an explicit JSON null, and throws after
 * the object closes if a key never appeared. Unknown keys are skipped, and toJson writes both keys
 * in a fixed order.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * adapter for [DisplayObstructionData]
 */
class DisplayObstructionDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DisplayObstructionData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("r", "t")
    private val rectangleAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "rectangle")
    /**
     * Boolean::class.java is the primitive boolean type, unlike the javaObjectType used for
     * nullable flags elsewhere.
     */
    private val transparentAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "transparent")

    override fun fromJson(reader: JsonReader): DisplayObstructionData {
        var rectangle: String? = null
        var transparent: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    rectangle = rectangleAdapter.fromJson(reader)
                    if (rectangle == null) {
                        // unexpectedNull reports a key that is present with a null value, which is
                        // separate from the missing-key error raised after the loop.
                        throw Util.unexpectedNull("rectangle", "r", reader)
                    }
                }
                1 -> {
                    transparent = transparentAdapter.fromJson(reader)
                    if (transparent == null) {
                        throw Util.unexpectedNull("transparent", "t", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The missing-key checks run in parameter order, so when both keys are absent the error
        // names "rectangle"/"r".
        return DisplayObstructionData(
            rectangle = rectangle ?: throw Util.missingProperty("rectangle", "r", reader),
            transparent = transparent ?: throw Util.missingProperty("transparent", "t", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: DisplayObstructionData?,
    ) {
        // A null object is rejected; nullable writing needs the adapter wrapped with nullSafe().
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        writer.beginObject()
        writer.name("r")
        rectangleAdapter.toJson(writer, value_.rectangle)
        writer.name("t")
        transparentAdapter.toJson(writer, value_.transparent)
        writer.endObject()
    }

    override fun toString(): String = buildString(44) { append("GeneratedJsonAdapter(DisplayObstructionData)") }
}
