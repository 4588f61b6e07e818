/*
 * Converts DisplayObstructionsInfoChangeMessage to and from JSON with Moshi, passing each field to
 * an adapter that is fetched once from the supplied Moshi instance. Reading walks the object's
 * keys in any order, keeps the last value seen for each of the three known names and skips all
 * other keys. It then requires that all three names were present. Writing emits the three fields
 * in a fixed order.
 */
package com.ixtenix.engine.obstructions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DisplayObstructionsInfoChangeMessageJsonAdapter(moshi: Moshi) :
    JsonAdapter<DisplayObstructionsInfoChangeMessage>() {
    /**
     * selectName returns the position in this list, so the order here must match the 0, 1 and 2
     * branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("orientation", "obstructions", "safeArea")
    /**
     * The last argument is the field name Moshi uses in error messages; emptySet means no
     * qualifier annotations.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "orientation")
    private val listOfObstructionMessageAdapter: JsonAdapter<List<ObstructionMessage>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, ObstructionMessage::class.java), emptySet(), "obstructions"
    )
    private val safeAreaMessageAdapter: JsonAdapter<SafeAreaMessage> =
        moshi.adapter(SafeAreaMessage::class.java, emptySet(), "safeArea")

    override fun toString(): String {
        return "GeneratedJsonAdapter(DisplayObstructionsInfoChangeMessage)".toString()
    }

    override fun fromJson(reader: JsonReader): DisplayObstructionsInfoChangeMessage {
        var orientation: String? = null
        var obstructions: List<ObstructionMessage>? = null
        var safeArea: SafeAreaMessage? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key yields -1, and skipping both its name and its value keeps the reader
            // aligned, so {"orientation":"portrait","extra":{"a":1},...} still parses.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null throws here, unlike an absent key, which is caught
                    // only after the whole object is read.
                    orientation = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "orientation",
                        "orientation",
                        reader
                    )
                }

                1 -> {
                    obstructions = listOfObstructionMessageAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("obstructions", "obstructions", reader)
                }

                2 -> {
                    safeArea = safeAreaMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "safeArea",
                        "safeArea",
                        reader
                    )
                }
            }
        }
        reader.endObject()
        // Missing keys are reported only after endObject; for example, input without safeArea gets
        // through the loop and fails on the third check.
        if (orientation == null) {
            throw Util.missingProperty("orientation", "orientation", reader)
        }

        if (obstructions == null) {
            throw Util.missingProperty("obstructions", "obstructions", reader)
        }

        if (safeArea == null) {
            throw Util.missingProperty("safeArea", "safeArea", reader)
        }

        return DisplayObstructionsInfoChangeMessage(
            orientation = orientation,
            obstructions = obstructions,
            safeArea = safeArea
        )
    }

    override fun toJson(writer: JsonWriter, value_: DisplayObstructionsInfoChangeMessage?) {
        // A null value throws instead of being written as JSON null; wrapping the adapter with
        // nullSafe is the way to write nulls.
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("orientation")
        stringAdapter.toJson(writer, value_.orientation)
        writer.name("obstructions")
        listOfObstructionMessageAdapter.toJson(writer, value_.obstructions)
        writer.name("safeArea")
        safeAreaMessageAdapter.toJson(writer, value_.safeArea)
        writer.endObject()
    }

}
