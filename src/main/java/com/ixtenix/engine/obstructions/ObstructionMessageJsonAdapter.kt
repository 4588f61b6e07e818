/*
 * Converts ObstructionMessage to and from JSON with Moshi. One integer adapter serves x, y, width
 * and height, and a boolean adapter serves transparent; both are fetched once at construction.
 * Reading accepts keys in any order and ignores unknown ones. Writing emits all five keys in
 * declaration order.
 */
package com.ixtenix.engine.obstructions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ObstructionMessageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ObstructionMessage>() {
    /**
     * Branch numbers in fromJson are positions in this list, from x at 0 to transparent at 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("x", "y", "width", "height", "transparent")
    /**
     * This is the primitive int adapter; the field name "x" only labels errors, and the same
     * adapter also reads y, width and height.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "x")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "transparent")

    override fun toString(): String {
        return "GeneratedJsonAdapter(ObstructionMessage)".toString()
    }

    override fun fromJson(reader: JsonReader): ObstructionMessage {
        var x: Int? = null
        var y: Int? = null
        var width: Int? = null
        var height: Int? = null
        var transparent: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so {"x":1,"x":4} yields x = 4.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A present but null value, such as "x":null, throws unexpectedNull at once
                    // instead of falling back to a default.
                    x = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("x", "x", reader)
                }

                1 -> {
                    y = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("y", "y", reader)
                }

                2 -> {
                    width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width", reader)
                }

                3 -> {
                    height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height", reader)
                }

                4 -> {
                    transparent = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "transparent",
                        "transparent",
                        reader
                    )
                }

            }
        }
        reader.endObject()
        // Absent keys are checked in argument order, so an object that lacks both y and height
        // reports y.
        return ObstructionMessage(
            x = x ?: throw Util.missingProperty(
                "x",
                "x",
                reader
            ),
            y = y ?: throw Util.missingProperty(
                "y",
                "y",
                reader
            ),
            width = width ?: throw Util.missingProperty(
                "width",
                "width",
                reader
            ),
            height = height ?: throw Util.missingProperty(
                "height",
                "height",
                reader
            ),
            transparent = transparent ?: throw Util.missingProperty(
                "transparent",
                "transparent",
                reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value: ObstructionMessage?) {
        // A null value throws instead of being written as JSON null; wrapping with nullSafe is the
        // way to write nulls.
        value ?: throw  NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        // No field is optional in the output; ObstructionMessage(0, 0, 10, 20, false) is written
        // as {"x":0,"y":0,"width":10,"height":20,"transparent":false}.
        writer.beginObject()
        writer.name("x")
        intAdapter.toJson(writer, value.x)
        writer.name("y")
        intAdapter.toJson(writer, value.y)
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.name("transparent")
        booleanAdapter.toJson(writer, value.transparent)
        writer.endObject()
    }


}
