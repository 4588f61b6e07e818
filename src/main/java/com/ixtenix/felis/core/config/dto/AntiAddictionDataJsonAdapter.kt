/*
 * Converts AntiAddictionData to and from JSON with the keys aGTs and ms, handing the elements to
 * Moshi list adapters for AgeGroupTypeData and AntiAddictionModeData. Neither property has a
 * default, so no reflective constructor is needed. A missing or null ms simply becomes null, while
 * aGTs must be present and non-null.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Types
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class AntiAddictionDataJsonAdapter(moshi: Moshi) : JsonAdapter<AntiAddictionData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("aGTs", "ms")
    private val ageGroupTypesAdapter: JsonAdapter<List<AgeGroupTypeData>> = moshi.adapter(Types.newParameterizedType(List::class.java, AgeGroupTypeData::class.java), emptySet(), "ageGroupTypes")
    private val modesAdapter: JsonAdapter<List<AntiAddictionModeData>?> = moshi.adapter(Types.newParameterizedType(List::class.java, AntiAddictionModeData::class.java), emptySet(), "modes")

    override fun fromJson(reader: JsonReader): AntiAddictionData {
        reader.beginObject()
        var ageGroupTypes: List<AgeGroupTypeData>? = null
        var modes: List<AntiAddictionModeData>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null aGTs list fails here, and a missing one fails in missingProperty after
                // the loop.
                0 -> ageGroupTypes = ageGroupTypesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ageGroupTypes",
                        "aGTs", reader)
                // Because modes is nullable, a JSON null and a missing key both leave it null
                // without error.
                1 -> modes = modesAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    // Unknown keys are skipped along with their values.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AntiAddictionData(
                ageGroupTypes ?: throw Util.missingProperty("ageGroupTypes", "aGTs", reader),
                modes)
    }

    override fun toJson(writer: JsonWriter, value_: AntiAddictionData?) {
        // Null input throws rather than producing JSON null; wrap the adapter with nullSafe() if
        // null must be written.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("aGTs")
        ageGroupTypesAdapter.toJson(writer, value_.ageGroupTypes)
        writer.name("ms")
        modesAdapter.toJson(writer, value_.modes)
        writer.endObject()
    }

    /**
     * 39 is 21 characters for "GeneratedJsonAdapter(", 17 for "AntiAddictionData" and 1 for ")".
     */
    override fun toString(): String = buildString(39) {
                append("GeneratedJsonAdapter(").append("AntiAddictionData")
                        .append(')')
            }
}
