/*
 * Reads and writes AntiAddictionUserData as a two-key JSON object. A single String adapter from
 * Moshi handles both fields. fromJson collects the keys in any order, skips unknown ones and
 * builds the object only after the closing brace, throwing if either key is absent or null. toJson
 * writes gPId, then uAG.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class AntiAddictionUserDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AntiAddictionUserData>() {

    /**
     * Index 0 is gPId and index 1 is uAG; the when branches rely on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("gPId", "uAG")

    /**
     * Shared by both fields even though it is requested under the name gapiPlayerId.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "gapiPlayerId")

    /**
     * For {"uAG":"x","gPId":"p","z":1} the loop sets ageGroup, then gapiPlayerId, skips z, and
     * returns both values.
     */
    override fun fromJson(reader: JsonReader): AntiAddictionUserData {
        var gapiPlayerId: String? = null
        var ageGroup: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> gapiPlayerId =
                        stringAdapter.fromJson(reader) ?:
                                throw Util.unexpectedNull("gapiPlayerId", "gPId", reader)
                1 -> ageGroup =
                        stringAdapter.fromJson(reader) ?:
                                throw Util.unexpectedNull("ageGroup", "uAG", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // gPId is checked first, so an object missing both keys reports gPId.
        return AntiAddictionUserData(
            gapiPlayerId =
                    gapiPlayerId ?: throw Util.missingProperty("gapiPlayerId", "gPId", reader),
            ageGroup = ageGroup ?: throw Util.missingProperty("ageGroup", "uAG", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: AntiAddictionUserData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("gPId")
        stringAdapter.toJson(writer, value.gapiPlayerId)
        writer.name("uAG")
        stringAdapter.toJson(writer, value.ageGroup)
        writer.endObject()
    }

    /**
     * The capacity 43 matches "GeneratedJsonAdapter(" (21 characters), plus the 21-character type
     * name, plus ")".
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("AntiAddictionUserData")
        append(')')
    }
}
