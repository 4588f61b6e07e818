/*
 * Reads and writes ConnectedApp as a JSON object with keys appId, iconUrl, name and autoConnect.
 * fromJson accepts keys in any order and skips unknown ones. appId, name and autoConnect must be
 * present and non-null, while iconUrl may be missing or null and then stays null. toJson writes
 * all four keys in a fixed order and rejects a null ConnectedApp.
 */
package com.ixtenix.felis.core.config.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class ConnectedAppJsonAdapter(moshi: Moshi) : JsonAdapter<ConnectedApp>() {
    private val options = JsonReader.Options.of(
            "appId",
            "iconUrl",
            "name",
            "autoConnect")

    /**
     * One String adapter serves both appId and name in fromJson and toJson.
     */
    private val appIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "appId")
    /**
     * Typed as nullable because iconUrl is the only optional property; its result is stored
     * without a null check.
     */
    private val iconUrlAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "iconUrl")
    private val autoConnectAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "autoConnect")

    @Suppress("UNCHECKED_CAST", "ArrayInDataClass")
    override fun fromJson(reader: JsonReader): ConnectedApp {
        reader.beginObject()
        var appId: String? = null
        var iconUrl: String? = null
        var name: String? = null
        var autoConnect: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> appId = appIdAdapter.fromJson(reader) ?: throw unexpectedNull("appId", "appId", reader)

                // No throw here, so {"iconUrl":null} and a missing iconUrl both produce a null
                // field.
                1 -> iconUrl = iconUrlAdapter.fromJson(reader)

                2 -> name = appIdAdapter.fromJson(reader) ?: throw unexpectedNull("name", "name", reader)

                3 -> autoConnect = autoConnectAdapter.fromJson(reader) ?: throw unexpectedNull("autoConnect", "autoConnect", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name keeps the reader positioned at the
                    // next key, even when the value is a nested object or array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"appId":"a","name":"n"} the first two arguments pass and missingProperty is thrown
        // for autoConnect.
        return ConnectedApp(
                appId = appId ?: throw missingProperty("appId", "appId", reader),
                iconUrl = iconUrl,
                name = name ?: throw missingProperty("name", "name", reader),
                autoConnect = autoConnect ?: throw missingProperty("autoConnect", "autoConnect",
                        reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ConnectedApp?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("appId")
        appIdAdapter.toJson(writer, value_.appId)
        writer.name("iconUrl")
        iconUrlAdapter.toJson(writer, value_.iconUrl)
        writer.name("name")
        appIdAdapter.toJson(writer, value_.name)
        writer.name("autoConnect")
        autoConnectAdapter.toJson(writer, value_.autoConnect)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ConnectedApp)"
    }
}
