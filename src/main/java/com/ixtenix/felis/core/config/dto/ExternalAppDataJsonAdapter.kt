/*
 * Converts ExternalAppData to and from a JSON object with a single required string key, id, and
 * delegates the string itself to a Moshi adapter. Unknown keys are skipped on read, and toJson
 * writes only id.
 */
package com.ixtenix.felis.core.config.dto

import kotlin.collections.emptySet
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

internal class ExternalAppDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ExternalAppData>() {

    private val options: JsonReader.Options = JsonReader.Options.of("id")

    private val idAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id"
    )

    override fun fromJson(reader: JsonReader): ExternalAppData {
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for id fails here with unexpectedNull; a repeated id
                    // key overwrites the earlier value.
                    id = idAdapter.fromJson(reader) ?: throw unexpectedNull(
                        "id", "id", reader
                    )
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                else -> {}
            }
        }
        reader.endObject()
        return ExternalAppData(
            id = id ?: throw missingProperty("id", "id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ExternalAppData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value_.id)
        writer.endObject()
    }

    /**
     * Capacity 37 equals the length of GeneratedJsonAdapter(ExternalAppData).
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("ExternalAppData").append(')')
    }
}
