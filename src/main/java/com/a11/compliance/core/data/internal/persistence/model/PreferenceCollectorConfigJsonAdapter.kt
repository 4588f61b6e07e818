/*
 * Reads and writes a PreferenceCollectorConfig as a JSON object with two required string keys,
 * screenId and background. fromJson looks each key up in the options table, fills the matching
 * local, skips unknown keys, and builds the object only after the closing brace. toJson always
 * writes both keys in a fixed order. One string adapter serves both fields.
 */
package com.a11.compliance.core.data.internal.persistence.model

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.internal.Util

internal class PreferenceCollectorConfigJsonAdapter(moshi: Moshi) :
    JsonAdapter<PreferenceCollectorConfig>() {
    /**
     * Each name's position here is its branch number in fromJson, so reordering this list means
     * reordering the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("screenId", "background")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "screenId")

    override fun fromJson(reader: JsonReader): PreferenceCollectorConfig {
        var screenId: String? = null
        var background: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // An explicit JSON null fails at once, while an absent key is only reported after
                // the whole object has been read.
                0 -> screenId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "screenId", "screenId", reader
                )

                1 -> background = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "background", "background", reader
                )
            }
        }
        reader.endObject()
        // A repeated key keeps its last value, so {"screenId":"a","screenId":"b"} still throws
        // here because background is missing.
        return PreferenceCollectorConfig(
            screenId = screenId ?: throw Util.missingProperty("screenId", "screenId", reader),
            background = background ?: throw Util.missingProperty("background", "background", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: PreferenceCollectorConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("screenId")
        stringAdapter.toJson(writer, value.screenId)
        writer.name("background")
        stringAdapter.toJson(writer, value.background)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(47) { append("GeneratedJsonAdapter(PreferenceCollectorConfig)") }
    }
}
