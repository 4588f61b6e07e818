/*
 * Converts SafeAreaMessage to and from a JSON object with four integer fields: top, bottom, left
 * and right. Reading matches each name against a precomputed options table and hands the value to
 * one shared Int adapter. Unknown keys are skipped along with their values. Writing emits all four
 * fields in a fixed order. A JSON null for any field, or a field absent from the object, raises an
 * error built by Moshi's Util helpers, so no default value is ever filled in.
 */
package com.ixtenix.engine.obstructions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class SafeAreaMessageJsonAdapter(moshi: Moshi) : JsonAdapter<SafeAreaMessage>() {
    /**
     * selectName returns the position in this list (0 top, 1 bottom, 2 left, 3 right), so the
     * branches in fromJson must stay aligned with this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("top", "bottom", "left", "right")

    /**
     * A single primitive-int adapter serves all four fields; the field name passed is only a label
     * for this lookup.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "top")

    override fun toString(): String = "GeneratedJsonAdapter(SafeAreaMessage)"

    override fun fromJson(reader: JsonReader): SafeAreaMessage {
        // Each field starts null, so a null after the loop means the key never appeared; if a key
        // repeats, the later value overwrites the earlier one.
        var top: Int? = null
        var bottom: Int? = null
        var left: Int? = null
        var right: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    top = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("top", "top", reader)
                }
                1 -> {
                    bottom = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bottom", "bottom", reader)
                }
                2 -> {
                    left = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("left", "left", reader)
                }
                3 -> {
                    right = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("right", "right", reader)
                }
                -1 -> {
                    // -1 means the name is not in options, so the name and its value are both
                    // dropped; for example, "extra":5 is ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The checks run in field order, so an object lacking both bottom and right reports bottom
        // as missing.
        return SafeAreaMessage(
            top = top ?: throw Util.missingProperty("top", "top", reader),
            bottom = bottom ?: throw Util.missingProperty("bottom", "bottom", reader),
            left = left ?: throw Util.missingProperty("left", "left", reader),
            right = right ?: throw Util.missingProperty("right", "right", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SafeAreaMessage?) {
        // A null value is rejected here; writing JSON null requires wrapping this adapter with
        // nullSafe().
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("top")
        this.intAdapter.toJson(writer, value.top)
        writer.name("bottom")
        this.intAdapter.toJson(writer, value.bottom)
        writer.name("left")
        this.intAdapter.toJson(writer, value.left)
        writer.name("right")
        this.intAdapter.toJson(writer, value.right)
        writer.endObject()
    }
}
