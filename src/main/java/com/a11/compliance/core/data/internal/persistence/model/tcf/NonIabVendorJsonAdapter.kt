/*
 * Reads and writes NonIabVendor as a JSON object with id, name, consent and timestamp. fromJson
 * matches names against a prebuilt options table and skips unknown keys. Required fields are
 * checked only after the object ends. toJson always writes all four names.
 */
package com.a11.compliance.core.data.internal.persistence.model.tcf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NonIabVendorJsonAdapter(moshi: Moshi) : JsonAdapter<NonIabVendor>() {
    /**
     * selectName returns a name's index here, 0 to 3, and the when below relies on that order.
     * Reordering the names without the branches would put values in the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "consent", "timestamp")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "consent")

    /**
     * javaObjectType requests the boxed Long, whose adapter returns null for a JSON null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "timestamp")

    override fun fromJson(reader: JsonReader): NonIabVendor {
        var id: String? = null
        var name: String? = null
        // An absent consent keeps the constructor default, false.
        var consent = false
        var timestamp: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null fails here with unexpectedNull, while an absent key fails after
                // endObject with missingProperty. For example, {"name":"b"} throws for the missing
                // id.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> consent = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("consent", "consent", reader)
                // Unlike the other three fields, a JSON null is accepted here and kept as null.
                3 -> timestamp = nullableLongAdapter.fromJson(reader)
                -1 -> {
                    // Skips an unknown name together with its value, so extra keys are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // timestamp is nullable, so an absent one reads as null.
        return NonIabVendor(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            consent = consent,
            timestamp = timestamp
        )
    }

    override fun toJson(writer: JsonWriter, value: NonIabVendor?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("consent")
        booleanAdapter.toJson(writer, value.consent)
        writer.name("timestamp")
        // A null timestamp is still written. Whether the name then appears with a null value
        // depends on the writer's serializeNulls setting.
        nullableLongAdapter.toJson(writer, value.timestamp)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(NonIabVendor)"
}
