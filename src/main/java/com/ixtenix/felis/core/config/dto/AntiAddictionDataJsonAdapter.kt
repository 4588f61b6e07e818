package com.ixtenix.felis.core.config.dto

import moshi.Types
import moshi.Moshi
import moshi.JsonAdapter
import moshi.JsonReader
import moshi.JsonWriter
import util.Util

class AntiAddictionDataJsonAdapter(moshi: Moshi) : JsonAdapter<AntiAddictionData>() {
    /**
     * The index order matches the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("aGTs", "ms")
    private val ageGroupTypesAdapter: JsonAdapter<List<AgeGroupTypeData>> = moshi.adapter(Types.d(List::class.java, AgeGroupTypeData::class.java), emptySet(), "ageGroupTypes")
    private val modesAdapter: JsonAdapter<List<AntiAddictionModeData>?> = moshi.adapter(Types.d(List::class.java, AntiAddictionModeData::class.java), emptySet(), "modes")

    override fun fromJson(reader: JsonReader): AntiAddictionData {
        reader.c()
        var ageGroupTypes: List<AgeGroupTypeData>? = null
        var modes: List<AntiAddictionModeData>? = null
        while (reader.k()) {
            when (reader.P(options)) {
                // A null value throws here, and an absent key throws when the object is built.
                0 -> ageGroupTypes = ageGroupTypesAdapter.fromJson(reader) ?: throw Util.l("ageGroupTypes",
                        "aGTs", reader)
                // A null value and an absent key both leave modes null, so no mask is kept.
                1 -> modes = modesAdapter.fromJson(reader)
                -1 -> {
                    reader.T()
                    reader.U()
                }
            }
        }
        reader.f()
        return AntiAddictionData(
                ageGroupTypes ?: throw Util.f("ageGroupTypes", "aGTs", reader),
                modes)
    }

    override fun toJson(writer: JsonWriter, value_: AntiAddictionData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.c()
        writer.y("aGTs")
        ageGroupTypesAdapter.toJson(writer, value_.ageGroupTypes)
        writer.y("ms")
        modesAdapter.toJson(writer, value_.modes)
        writer.g()
    }

    /**
     * 39 is the length of "GeneratedJsonAdapter(AntiAddictionData)".
     */
    override fun toString(): String = buildString(39) {
                append("GeneratedJsonAdapter(").append("AntiAddictionData")
                        .append(')')
            }
}
