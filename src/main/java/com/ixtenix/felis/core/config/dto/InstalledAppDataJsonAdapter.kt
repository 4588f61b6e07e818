/*
 * Converts InstalledAppData to and from a JSON object with keys "id" and "b". fromJson skips
 * unknown keys, requires a non-null "id" and leaves buildName null when "b" is absent or null;
 * toJson writes both keys in that order.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InstalledAppDataJsonAdapter(moshi: Moshi) : JsonAdapter<InstalledAppData>() {
    /**
     * Positions 0 and 1 select the branches in fromJson; -1 marks an unrecognised key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "b")

    private val idAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "buildName")

    override fun toJson(writer: JsonWriter, value_: InstalledAppData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value_.id)
        writer.name("b")
        nullableStringAdapter.toJson(writer, value_.buildName)
        writer.endObject()
    }

    /**
     * An explicit "id": null fails at once with unexpectedNull, while a missing "id" fails with
     * missingProperty after the object is closed; a repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): InstalledAppData? {
        reader.beginObject()
        var id: String? = null
        var buildName: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    buildName = nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        if (id == null) {
            throw Util.missingProperty("id", "id", reader)
        }
        return InstalledAppData(id, buildName)
    }

    override fun toString(): String = "GeneratedJsonAdapter(InstalledAppData)"
}
