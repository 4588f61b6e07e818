/*
 * Converts ServiceDiscoveryData to and from a JSON object with the keys bUs, aTUs, hBUs and aAUs.
 * All four StringList values are read and written through one shared adapter. fromJson fills
 * nullable locals and always calls the primary constructor, since every property is nullable and
 * none has a default to keep.
 */
package com.ixtenix.felis.core.config.dto

import injection.StringList
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ServiceDiscoveryDataJsonAdapter(moshi: Moshi) : JsonAdapter<ServiceDiscoveryData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("bUs", "aTUs", "hBUs", "aAUs")

    /**
     * One adapter serves all four properties because they share the StringList type. The baseUrls
     * argument only names the lookup.
     */
    private val urlsAdapter: JsonAdapter<StringList?> =
        moshi.adapter(StringList::class.java, emptySet(), "baseUrls")

    override fun fromJson(reader: JsonReader): ServiceDiscoveryData {
        var baseUrls: StringList? = null
        var navidadEventsUrls: StringList? = null
        var navidadHbAuctionUrls: StringList? = null
        var antiAddictionUrls: StringList? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped along with their values. A key that appears twice
                    // keeps its last value.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> baseUrls = urlsAdapter.fromJson(reader)
                1 -> navidadEventsUrls = urlsAdapter.fromJson(reader)
                2 -> navidadHbAuctionUrls = urlsAdapter.fromJson(reader)
                3 -> antiAddictionUrls = urlsAdapter.fromJson(reader)
            }
        }

        reader.endObject()
        // A key missing from the JSON leaves its property null, the same result as an explicit
        // JSON null.
        return ServiceDiscoveryData(
            baseUrls = baseUrls,
            navidadEventsUrls = navidadEventsUrls,
            navidadHbAuctionUrls = navidadHbAuctionUrls,
            antiAddictionUrls = antiAddictionUrls,
        )
    }

    override fun toJson(writer: JsonWriter, nullableValue: ServiceDiscoveryData?) {
        val value = nullableValue ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )

        writer.beginObject()
        writer.name("bUs")
        urlsAdapter.toJson(writer, value.baseUrls)
        writer.name("aTUs")
        urlsAdapter.toJson(writer, value.navidadEventsUrls)
        writer.name("hBUs")
        urlsAdapter.toJson(writer, value.navidadHbAuctionUrls)
        writer.name("aAUs")
        urlsAdapter.toJson(writer, value.antiAddictionUrls)

        writer.endObject()
    }

    /**
     * 42 is GeneratedJsonAdapter( (21 characters) plus ServiceDiscoveryData (20) plus the closing
     * parenthesis (1).
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(")
        append("ServiceDiscoveryData")
        append(')')
    }
}
