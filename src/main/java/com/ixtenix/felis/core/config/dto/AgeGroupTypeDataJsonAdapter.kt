package com.ixtenix.felis.core.config.dto

import moshi.Moshi
import moshi.JsonAdapter
import moshi.JsonReader
import moshi.JsonWriter
import util.Util

class AgeGroupTypeDataJsonAdapter(moshi: Moshi) : JsonAdapter<AgeGroupTypeData>() {
    /**
     * The index order matches the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "minAge", "maxAge")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "minAge")

    override fun fromJson(reader: JsonReader): AgeGroupTypeData {
        reader.c()
        var id: String? = null
        var minAge: Int? = null
        var maxAge: Int? = null
        while (reader.k()) {
            when (reader.P(options)) {
                // A null value throws at once, and a missing key throws after the object ends. A
                // repeated key keeps the last value.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.l("id", "id", reader)
                1 -> minAge = intAdapter.fromJson(reader) ?: throw Util.l("minAge", "minAge",
                        reader)
                2 -> maxAge = intAdapter.fromJson(reader) ?: throw Util.l("maxAge", "maxAge",
                        reader)
                -1 -> {
                    reader.T()
                    reader.U()
                }
            }
        }
        reader.f()
        // No property has a default, so no mask or defaults constructor is needed.
        return AgeGroupTypeData(id ?: throw Util.f("id", "id", reader),
                minAge ?: throw Util.f("minAge", "minAge", reader), maxAge ?: throw Util.f("maxAge",
                "maxAge", reader))
    }

    override fun toJson(writer: JsonWriter, value_: AgeGroupTypeData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.c()
        writer.y("id")
        stringAdapter.toJson(writer, value_.id)
        writer.y("minAge")
        intAdapter.toJson(writer, value_.minAge)
        writer.y("maxAge")
        intAdapter.toJson(writer, value_.maxAge)
        writer.g()
    }

    /**
     * 38 is the length of "GeneratedJsonAdapter(AgeGroupTypeData)".
     */
    override fun toString(): String = buildString(38) {
                append("GeneratedJsonAdapter(").append("AgeGroupTypeData").append(')')
            }
}
