package com.ixtenix.engine.obstructions

import moshi.JsonAdapter
import moshi.JsonReader
import moshi.JsonWriter
import moshi.Moshi
import moshi.Types
import util.Util

/**
 * Every field is required. An unknown key is skipped instead of failing the parse.
 */
class DisplayObstructionsInfoChangeMessageJsonAdapter(moshi: Moshi) :
    JsonAdapter<DisplayObstructionsInfoChangeMessage>() {
    /**
     * Branches 0, 1 and 2 in fromJson match these names by position, so keep both in the same
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("orientation", "obstructions", "safeArea")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "orientation")
    private val listOfObstructionMessageAdapter: JsonAdapter<List<ObstructionMessage>> = moshi.adapter(
        Types.d(List::class.java, ObstructionMessage::class.java), emptySet(), "obstructions"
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

        reader.c()
        while (reader.k()) {
            // Each branch only assigns, so if a key is repeated the last value wins.
            when (reader.P(options)) {
                -1 -> {
                    reader.T()
                    reader.U()
                }

                0 -> {
                    // A null from the field adapter throws at once instead of leaving the field
                    // unset.
                    orientation = stringAdapter.fromJson(reader) ?: throw Util.l(
                        "orientation",
                        "orientation",
                        reader
                    )
                }

                1 -> {
                    obstructions = listOfObstructionMessageAdapter.fromJson(reader)
                        ?: throw Util.l("obstructions", "obstructions", reader)
                }

                2 -> {
                    safeArea = safeAreaMessageAdapter.fromJson(reader) ?: throw Util.l(
                        "safeArea",
                        "safeArea",
                        reader
                    )
                }
            }
        }
        reader.f()
        // These checks run after the object has been read fully, so an absent key is reported only
        // at the end.
        if (orientation == null) {
            throw Util.f("orientation", "orientation", reader)
        }

        if (obstructions == null) {
            throw Util.f("obstructions", "obstructions", reader)
        }

        if (safeArea == null) {
            throw Util.f("safeArea", "safeArea", reader)
        }

        return DisplayObstructionsInfoChangeMessage(
            orientation = orientation,
            obstructions = obstructions,
            safeArea = safeArea
        )
    }

    /**
     * A null value throws; only values wrapped with nullSafe may be null.
     */
    override fun toJson(writer: JsonWriter, value_: DisplayObstructionsInfoChangeMessage?) {
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        // Fields are always written in the same order: orientation, obstructions, then safeArea.
        writer.c()
        writer.y("orientation")
        stringAdapter.toJson(writer, value_.orientation)
        writer.y("obstructions")
        listOfObstructionMessageAdapter.toJson(writer, value_.obstructions)
        writer.y("safeArea")
        safeAreaMessageAdapter.toJson(writer, value_.safeArea)
        writer.g()
    }

}
