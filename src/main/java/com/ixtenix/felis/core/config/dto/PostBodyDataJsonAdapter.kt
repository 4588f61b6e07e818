/*
 * Converts PostBodyData to and from a JSON object keyed "iAs", "uD" and "aGD", with each property
 * handled by an adapter taken from the Moshi instance at construction. fromJson collects values
 * into local nullable variables, then checks the required ones before building the object; toJson
 * writes all three keys in a fixed order.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.internal.Util

class PostBodyDataJsonAdapter(moshi: Moshi) : JsonAdapter<PostBodyData>() {
    /**
     * selectName returns an index into this list, so the 0, 1 and 2 branches in fromJson must stay
     * aligned with this key order.
     */
    private val options = JsonReader.Options.of("iAs", "uD", "aGD")
    /**
     * Built with a parameterized type so Moshi resolves List<InstalledAppData> rather than a raw
     * List.
     */
    private val installedAppsAdapter = moshi.adapter<List<InstalledAppData>>(
        Types.newParameterizedType(List::class.java, InstalledAppData::class.java),
        emptySet(),
        "installedApps"
    )

    private val userDataAdapter = moshi.adapter<PostUserData?>(
        PostUserData::class.java,
        emptySet(),
        "userData"
    )

    private val appDataAdapter = moshi.adapter<AppData>(
        AppData::class.java,
        emptySet(),
        "appData"
    )

    override fun fromJson(reader: JsonReader): PostBodyData? {
        reader.beginObject()
        var installedApps: List<InstalledAppData>? = null
        var userData: PostUserData? = null
        var appData: AppData? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Unknown name: skip it together with its value
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // A JSON null for the required list fails at once, naming both the Kotlin property
                // and the JSON key; a repeated key simply overwrites the earlier value.
                0 -> installedApps = installedAppsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "installedApps",
                    "iAs",
                    reader
                )

                // userData accepts null, so an explicit null and an absent key both leave it null.
                1 -> userData = userDataAdapter.fromJson(reader)

                2 -> appData =
                    appDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appData", "aGD", reader)
            }
        }

        reader.endObject()

        // Required keys that never appeared fail here, after the whole object has been consumed.
        if (installedApps == null) {
            throw Util.missingProperty("installedApps", "iAs", reader)
        }

        if (appData == null) {
            throw Util.missingProperty("appData", "aGD", reader)
        }

        return PostBodyData(installedApps, userData, appData)
    }

    override fun toJson(writer: JsonWriter, value: PostBodyData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("iAs")
        installedAppsAdapter.toJson(writer, value.installedApps)

        writer.name("uD")
        userDataAdapter.toJson(writer, value.userData)

        writer.name("aGD")
        appDataAdapter.toJson(writer, value.appData)
        writer.endObject()
    }

    /**
     * The capacity 34 is the exact length of "GeneratedJsonAdapter(" (21) plus "PostBodyData" (12)
     * plus ")" (1).
     */
    override fun toString() = buildString(34) {
        append("GeneratedJsonAdapter(")
        append("PostBodyData")
        append(')')
    }
}
