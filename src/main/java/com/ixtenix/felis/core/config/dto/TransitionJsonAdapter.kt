/*
 * Converts Transition to and from a two-key JSON object. It rejects input where either string is
 * null or absent, so the non-null constructor never receives null. Unknown keys are skipped, and a
 * repeated key keeps its last value.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TransitionJsonAdapter(moshi: Moshi) : JsonAdapter<Transition>() {
    private val options: JsonReader.Options = JsonReader.Options.of("f", "t")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "from")

    override fun fromJson(reader: JsonReader): Transition {
        var from: String? = null
        var to: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null throws at once through Util.unexpectedNull, which
                    // names both the property and its JSON key.
                    from = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("from", "f", reader)
                }

                1 -> {
                    to = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("to", "t", reader)
                }
            }
        }

        reader.endObject()

        // Absence is checked only after the whole object is read. For example, {"f":"a"} passes
        // the loop and then fails on the check for to.
        if (from == null) {
            throw Util.missingProperty("from", "f", reader)
        }
        if (to == null) {
            throw Util.missingProperty("to", "t", reader)
        }

        return Transition(from, to)
    }

    override fun toJson(writer: JsonWriter, nullableValue: Transition?) {
        val value = nullableValue ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )

        writer.beginObject()
        writer.name("f")
        stringAdapter.toJson(writer, value.from)
        writer.name("t")
        stringAdapter.toJson(writer, value.to)

        writer.endObject()
    }

    /**
     * 32 is the length of GeneratedJsonAdapter(Transition): 21 + 10 + 1 characters.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(")
        append("Transition")
        append(')')
    }
}
