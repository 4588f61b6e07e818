/*
 * Converts BatteryInfo to and from a JSON object with Moshi. Reading matches each key against a
 * prebuilt options table, decodes values with shared int and boolean adapters and skips unknown
 * keys. The object is built only after the closing brace, once both values are known. Writing
 * emits both fields in a fixed order.
 */
package com.ixtenix.felis.core.info

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BatteryInfoJsonAdapter(moshi: Moshi) : JsonAdapter<BatteryInfo>() {
    /**
     * Key order here fixes the indexes that selectName returns: 0 for level, 1 for charging.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("level", "charging")

    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "level")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "charging")

    override fun fromJson(reader: JsonReader): BatteryInfo {
        // Nullable locals record whether each key was seen; a repeated key simply overwrites the
        // earlier value.
        var level: Int? = null
        var charging: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> level = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("level", "level", reader)
                1 -> charging = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("charging", "charging", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key absent from the object, e.g. {"level":50}, fails here with a missing-property
        // error rather than getting a default.
        return BatteryInfo(
                level = level ?: throw Util.missingProperty("level", "level", reader),
                charging = charging ?: throw Util.missingProperty("charging", "charging", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: BatteryInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("level")
        intAdapter.toJson(writer, value_.level)
        writer.name("charging")
        booleanAdapter.toJson(writer, value_.charging)
        writer.endObject()
    }

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("BatteryInfo").append(')') }
}
