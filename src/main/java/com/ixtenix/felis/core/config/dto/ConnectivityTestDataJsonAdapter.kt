/*
 * Converts ConnectivityTestData to and from a one-key JSON object. A list-of-String adapter from
 * Moshi handles the us array in both directions. fromJson skips every other key and throws if us
 * is null or missing. toJson writes only that key.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ConnectivityTestDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ConnectivityTestData>() {

    private val options: JsonReader.Options = JsonReader.Options.of("us")

    /**
     * How elements inside the list are read and written is up to the adapter Moshi returns for
     * List<String>.
     */
    private val urlsListAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java, String::class.java
            ), emptySet(),
            "urls"
        )

    /**
     * An empty array is accepted and gives an empty urls list; only a null or absent us fails.
     */
    override fun fromJson(reader: JsonReader): ConnectivityTestData {
        // Initialize temporary values
        var urls: List<String>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> urls = urlsListAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("urls", "us", reader)
                -1 -> {
                    reader.skipName()
                    // Values of unknown keys are skipped whole, so {"x":{"a":1},"us":[]} still
                    // reaches us.
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Return ConnectivityTestData with the required urls value
        return ConnectivityTestData(
            urls =
            urls ?: throw Util.missingProperty("urls", "us", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ConnectivityTestData?) {
        // Ensure value is not null
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // The write path mirrors the read path with the same list adapter, so output read back
        // through fromJson passes its presence check.
        writer.beginObject()
        // Write required urls property
        writer.name("us")
        urlsListAdapter.toJson(writer, value.urls)
        writer.endObject()
    }

    /**
     * 42 = 21 for "GeneratedJsonAdapter(" + 20 for "ConnectivityTestData" + 1 for ")".
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(")
        append("ConnectivityTestData")
        append(')')
    }
}
