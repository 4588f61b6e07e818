/*
 * Converts NativePrivacyPolicyBannerData to and from a JSON object keyed "id", "t" and "u". One
 * string adapter serves all three properties. toJson writes them in that order; fromJson skips
 * unknown keys and requires all three to be present and non-null.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NativePrivacyPolicyBannerDataJsonAdapter(moshi: Moshi) : JsonAdapter<NativePrivacyPolicyBannerData>() {
    /**
     * Indices 0, 1 and 2 drive the when branches in fromJson, so the order here must match them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "t", "u")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    override fun toJson(writer: JsonWriter, value_: NativePrivacyPolicyBannerData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("t")
        stringAdapter.toJson(writer, value_.title)
        writer.name("u")
        stringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }

    /**
     * Each key fails with unexpectedNull on an explicit JSON null. Missing keys are reported after
     * the object closes, checked in the order id, title, url, so {"u":"x"} fails on id. A repeated
     * key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): NativePrivacyPolicyBannerData? {
        reader.beginObject()
        var id: String? = null
        var title: String? = null
        var url: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "t", reader)
                }
                2 -> {
                    url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "u", reader)
                }
            }
        }
        reader.endObject()
        if (id == null) {
            throw Util.missingProperty("id", "id", reader)
        }
        if (title == null) {
            throw Util.missingProperty("title", "t", reader)
        }
        if (url == null) {
            throw Util.missingProperty("url", "u", reader)
        }
        return NativePrivacyPolicyBannerData(id, title, url)
    }

    override fun toString(): String = "GeneratedJsonAdapter(NativePrivacyPolicyBannerData)"
}
