/*
 * Converts PostAntiAddictionData to and from a JSON object keyed "uAG" and "gPId". fromJson
 * gathers both values in any key order into nullable locals and ignores unknown keys. It builds
 * the object after endObject, so both keys must be present and non-null. toJson writes the two
 * keys in a fixed order.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class PostAntiAddictionDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PostAntiAddictionData>() {

    /**
     * The order sets the indices that selectName returns: 0 for the age group and 1 for the player
     * id.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("uAG", "gPId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "userAgeGroup")

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): PostAntiAddictionData? {
        var userAgeGroup: String? = null
        var gapiPlayerId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null fails here, and the error names both the property and its
                    // JSON key. A repeated key simply overwrites the earlier value.
                    userAgeGroup = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "userAgeGroup",
                        "uAG",
                        reader
                    )
                }
                1 -> {
                    gapiPlayerId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "gapiPlayerId",
                        "gPId",
                        reader
                    )
                }
            }
        }
        reader.endObject()
        // Absent keys are detected only here, after the whole object has been read. The error
        // reports the first missing key, checking the age group before the player id.
        return PostAntiAddictionData(
            userAgeGroup = userAgeGroup ?: throw Util.missingProperty("userAgeGroup", "uAG", reader),
            gapiPlayerId = gapiPlayerId ?: throw Util.missingProperty("gapiPlayerId", "gPId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: PostAntiAddictionData?) {
        // A null value is rejected rather than written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uAG")
        stringAdapter.toJson(writer, value_.userAgeGroup)
        writer.name("gPId")
        stringAdapter.toJson(writer, value_.gapiPlayerId)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PostAntiAddictionData)".toString()
}
