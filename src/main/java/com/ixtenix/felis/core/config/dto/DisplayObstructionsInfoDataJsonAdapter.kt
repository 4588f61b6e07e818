/*
 * Reads and writes DisplayObstructionsInfoData as a JSON object with keys "oA", "os" and "o". The
 * "os" array is parsed through a List adapter obtained from Moshi, which hands each element to the
 * DisplayObstructionData adapter, so any bad element fails the whole parse. Each field is
 * required: an explicit null throws at once, and a missing key throws after the object closes.
 * Unknown keys are skipped.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * adapter for [DisplayObstructionsInfoData]
 */
class DisplayObstructionsInfoDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DisplayObstructionsInfoData>() {
    /**
     * The order of names fixes the indices 0, 1 and 2 used by the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("oA", "os", "o")
    private val overrideApiAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "overrideApi")
    /**
     * newParameterizedType builds the List<DisplayObstructionData> type, so Moshi returns a
     * collection adapter that delegates each element to the element adapter.
     */
    private val obstructionsAdapter: JsonAdapter<List<DisplayObstructionData>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, DisplayObstructionData::class.java),
            emptySet(),
            "obstructions",
        )
    private val orientationAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "orientation")

    override fun fromJson(reader: JsonReader): DisplayObstructionsInfoData {
        var overrideApi: Boolean? = null
        var obstructions: List<DisplayObstructionData>? = null
        var orientation: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice is read twice, so the last value wins.
            when (reader.selectName(options)) {
                0 -> {
                    overrideApi = overrideApiAdapter.fromJson(reader)
                    if (overrideApi == null) {
                        throw Util.unexpectedNull("overrideApi", "oA", reader)
                    }
                }
                1 -> {
                    // An empty array gives an empty list and is accepted; only a JSON null for
                    // "os" is rejected.
                    obstructions = obstructionsAdapter.fromJson(reader)
                    if (obstructions == null) {
                        throw Util.unexpectedNull("obstructions", "os", reader)
                    }
                }
                2 -> {
                    orientation = orientationAdapter.fromJson(reader)
                    if (orientation == null) {
                        throw Util.unexpectedNull("orientation", "o", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are checked in parameter order. Example: {"os":[],"o":"x"} fails on
        // overrideApi, reported as "oA".
        return DisplayObstructionsInfoData(
            overrideApi = overrideApi ?: throw Util.missingProperty("overrideApi", "oA", reader),
            obstructions = obstructions ?: throw Util.missingProperty("obstructions", "os", reader),
            orientation = orientation ?: throw Util.missingProperty("orientation", "o", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: DisplayObstructionsInfoData?,
    ) {
        // A null object is rejected; nullable writing needs the adapter wrapped with nullSafe().
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        // Keys are written in the fixed order "oA", "os", "o", matching the options.
        writer.beginObject()
        writer.name("oA")
        overrideApiAdapter.toJson(writer, value_.overrideApi)
        writer.name("os")
        obstructionsAdapter.toJson(writer, value_.obstructions)
        writer.name("o")
        orientationAdapter.toJson(writer, value_.orientation)
        writer.endObject()
    }

    override fun toString(): String = buildString(49) { append("GeneratedJsonAdapter(DisplayObstructionsInfoData)") }
}
