/*
 * Converts GameWallConnectedAppData to and from a JSON object keyed "aId", "icU", "n" and "aC".
 * fromJson gathers fields in any order and builds the object only after the object ends, so
 * required keys are checked once all input has been seen. toJson writes the four fields back under
 * the same keys.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class GameWallConnectedAppDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<GameWallConnectedAppData>() {
     private val options: JsonReader.Options = JsonReader.Options.of("aId", "icU", "n", "aC")
     /**
      * This non-null String adapter is shared by "aId" and "n".
      */
     private val appIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "appId")
     private val iconUrlAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "iconUrl")
     private val autoConnectAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "autoConnect")
     public override fun toString(): String =
            buildString(46) { append("GeneratedJsonAdapter(GameWallConnectedAppData)") }

    public override fun fromJson(reader: JsonReader): GameWallConnectedAppData {
        reader.beginObject()
        var appId: String? = null
        var iconUrl: String? = null
        var name: String? = null
        var autoConnect: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is skipped together with its value.
                    reader.skipName()
                    reader.skipValue()
                }
                // "aId", "n" and "aC" are required: a JSON null throws unexpectedNull while
                // reading, and an absent key throws missingProperty when the object is built. Only
                // "icU" may be null or missing.
                0 ->
                    appId = appIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId",
                            "aId", reader)
                1 -> iconUrl = iconUrlAdapter.fromJson(reader)
                2 ->
                    name = appIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "n",
                            reader)
                3 -> autoConnect = autoConnectAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("autoConnect", "aC", reader)
            }
        }
        reader.endObject()
        // The data class declares no default values, so its constructor is called directly, with
        // no mask and no reflection.
        return GameWallConnectedAppData(
            appId = appId ?: throw Util.missingProperty("appId", "aId", reader),
            iconUrl = iconUrl,
            name = name ?: throw Util.missingProperty("name", "n", reader),
            autoConnect = autoConnect ?: throw Util.missingProperty("autoConnect", "aC", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: GameWallConnectedAppData?) {
        // A null value is rejected; wrap the adapter with nullSafe() to write nullable values.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("aId")
        appIdAdapter.toJson(writer, value_.appId)
        writer.name("icU")
        iconUrlAdapter.toJson(writer, value_.iconUrl)
        writer.name("n")
        appIdAdapter.toJson(writer, value_.name)
        writer.name("aC")
        autoConnectAdapter.toJson(writer, value_.autoConnect)
        writer.endObject()
    }
}
