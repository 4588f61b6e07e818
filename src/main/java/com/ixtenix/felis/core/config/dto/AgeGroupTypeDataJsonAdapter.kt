/*
 * Reads and writes AgeGroupTypeData as a JSON object with the keys id, minAge and maxAge. fromJson
 * gathers the values into nullable locals in whatever order the keys arrive, and builds the object
 * only after the JSON object closes. No defaults constructor is involved, because every property
 * is required.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class AgeGroupTypeDataJsonAdapter(moshi: Moshi) : JsonAdapter<AgeGroupTypeData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "minAge", "maxAge")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "minAge")

    override fun fromJson(reader: JsonReader): AgeGroupTypeData {
        reader.beginObject()
        var id: String? = null
        var minAge: Int? = null
        var maxAge: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for any of the three keys fails at once with unexpectedNull, since
                // none of the properties accepts null.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> minAge = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minAge", "minAge",
                        reader)
                2 -> maxAge = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxAge", "maxAge",
                        reader)
                -1 -> {
                    // Unknown keys and their values are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Keys that never appeared are reported here through missingProperty; if a key appears
        // twice, the later value wins.
        return AgeGroupTypeData(id ?: throw Util.missingProperty("id", "id", reader),
                minAge ?: throw Util.missingProperty("minAge", "minAge", reader), maxAge ?: throw Util.missingProperty("maxAge",
                "maxAge", reader))
    }

    override fun toJson(writer: JsonWriter, value_: AgeGroupTypeData?) {
        // Null input throws, so callers that need null support must wrap the adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("minAge")
        intAdapter.toJson(writer, value_.minAge)
        writer.name("maxAge")
        intAdapter.toJson(writer, value_.maxAge)
        writer.endObject()
    }

    /**
     * 38 is 21 characters for "GeneratedJsonAdapter(" plus 16 for "AgeGroupTypeData" plus 1 for
     * ")".
     */
    override fun toString(): String = buildString(38) {
                append("GeneratedJsonAdapter(").append("AgeGroupTypeData").append(')')
            }
}
