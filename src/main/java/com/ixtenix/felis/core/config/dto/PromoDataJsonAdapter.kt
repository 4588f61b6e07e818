/*
 * Reads and writes PromoData as an object with one required key, "gWC", whose value goes through
 * the adapter Moshi supplies for GameWallConfigurationData. Other keys are skipped when reading,
 * and toJson writes only "gWC".
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.internal.Util

class PromoDataJsonAdapter(moshi: Moshi) : JsonAdapter<PromoData>() {
    private val options = JsonReader.Options.of("gWC")

    private val gameWallConfigurationDataAdapter: JsonAdapter<GameWallConfigurationData> =
        moshi.adapter<GameWallConfigurationData>(
            GameWallConfigurationData::class.java,
            emptySet(),
            "gameWallConfigurationData"
        )

    /**
     * The return type is declared nullable, but the method either returns a PromoData or throws;
     * it never returns null.
     */
    override fun fromJson(reader: JsonReader): PromoData? {
        reader.beginObject()

        var gameWallConfigurationData: GameWallConfigurationData? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Unknown name: skip it together with its value
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // An explicit JSON null for "gWC" fails here, naming the property and the key; a
                // repeated key overwrites the earlier value.
                0 -> gameWallConfigurationData =
                    gameWallConfigurationDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "gameWallConfigurationData",
                        "gWC",
                        reader
                    )
            }
        }

        reader.endObject()

        // Fails when "gWC" never appeared: for input {}, the object is fully consumed and then
        // this check throws.
        if (gameWallConfigurationData == null) {
            throw Util.missingProperty("gameWallConfigurationData", "gWC", reader)
        }

        return PromoData(gameWallConfigurationData)
    }

    override fun toJson(writer: JsonWriter, value: PromoData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("gWC")
        gameWallConfigurationDataAdapter.toJson(writer, value.gameWallConfigurationData)
        writer.endObject()
    }

    /**
     * The capacity 31 is the exact length of "GeneratedJsonAdapter(" (21) plus "PromoData" (9)
     * plus ")" (1).
     */
    override fun toString() = buildString(31) {
        append("GeneratedJsonAdapter(")
        append("PromoData")
        append(')')
    }
}
