package com.ixtenix.felis.core.config.dto

import pi.JsonAdapter
import pi.JsonReader
import pi.JsonWriter
import pi.Moshi
import qi.Util

class TransitionJsonAdapter(moshi: Moshi) : JsonAdapter<Transition>() {
    private val options: JsonReader.Options = JsonReader.Options.of("f", "t")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "from")

    override fun fromJson(reader: JsonReader): Transition {
        var from: String? = null
        var to: String? = null

        reader.c()

        while (reader.k()) {
            when (reader.P(options)) {
                -1 -> {
                    reader.T()
                    reader.U()
                }

                // A JSON null is rejected as soon as it is read, naming property "from" and key
                // "f".
                0 -> {
                    from = stringAdapter.fromJson(reader)
                        ?: throw Util.l("from", "f", reader)
                }

                1 -> {
                    to = stringAdapter.fromJson(reader)
                        ?: throw Util.l("to", "t", reader)
                }
            }
        }

        reader.f()

        // Absence can only be known once the whole object has been read, so these checks follow
        // the loop.
        if (from == null) {
            throw Util.f("from", "f", reader)
        }
        if (to == null) {
            throw Util.f("to", "t", reader)
        }

        return Transition(from, to)
    }

    override fun toJson(writer: JsonWriter, nullableValue: Transition?) {
        val value = nullableValue ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )

        writer.c()
        writer.y("f")
        stringAdapter.toJson(writer, value.from)
        writer.y("t")
        stringAdapter.toJson(writer, value.to)

        writer.g()
    }

    /**
     * 32 is the exact length: 21 + 10 + 1 characters.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(")
        append("Transition")
        append(')')
    }
}
