/*
 * Converts GameWallIconData to and from JSON, treating all three keys as required non-null
 * strings. fromJson holds each value in a local while it scans the object, and builds the data
 * class only after the object closes, so a missing key is reported after the whole object is read.
 */
package com.ixtenix.engine.gamewall.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GameWallIconDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GameWallIconData>() {

    /**
     * The position of each name here is the index selectName returns, which picks the 0, 1 or 2
     * branch below, so reordering this list would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "aId",
        "icU",
        "n"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java, emptySet(),
            "adId"
        )

    override fun fromJson(reader: JsonReader): GameWallIconData {
        var adId: String? = null
        var iconUrl: String? = null
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, and a known key given a JSON null
            // throws at once.
            when (reader.selectName(options)) {
                0 -> adId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("adId", "aId", reader)
                1 -> iconUrl = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("iconUrl", "icU", reader)
                2 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "n", reader)
                -1 -> {
                    // Unknown keys return -1 and are skipped along with their values, so extra
                    // fields do not fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GameWallIconData(
            adId = adId ?: throw Util.missingProperty("adId", "aId", reader),
            iconUrl = iconUrl ?: throw Util.missingProperty("iconUrl", "icU", reader),
            name = name ?: throw Util.missingProperty("name", "n", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GameWallIconData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("aId")
        stringAdapter.toJson(writer, value_.adId)
        writer.name("icU")
        stringAdapter.toJson(writer, value_.iconUrl)
        writer.name("n")
        stringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(")
        append("GameWallIconData")
        append(')')
    }
}
