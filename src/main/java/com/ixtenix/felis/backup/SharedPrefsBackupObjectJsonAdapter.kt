/*
 * Reads and writes SharedPrefsBackupObject as a JSON object with a required non-null originName
 * and an optional preferenceKeys array of strings. Both field adapters come from the supplied
 * Moshi instance, and toJson writes the two names in a fixed order.
 */
package com.ixtenix.felis.backup

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SharedPrefsBackupObjectJsonAdapter(moshi: Moshi) : JsonAdapter<SharedPrefsBackupObject>() {
    private val options: JsonReader.Options = JsonReader.Options.of("originName", "preferenceKeys")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
        "originName")
    /**
     * Built from a parameterized List<String> type, so Moshi resolves an adapter for the element
     * type rather than a raw list.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "preferenceKeys")

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("SharedPrefsBackupObject").append(')')
    }

    override fun fromJson(reader: JsonReader): SharedPrefsBackupObject {
        var originName: String? = null
        var preferenceKeys: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for originName throws unexpectedNull; an absent key is reported
                // after the loop as missingProperty.
                0 -> originName = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("originName", "originName", reader)

                // Either a null or an absent key leaves preferenceKeys null, while an empty array
                // gives an empty list.
                1 -> preferenceKeys = nullableListOfStringAdapter.fromJson(reader)
                -1 -> {
                    // The unconsumed unknown name and its value are both skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SharedPrefsBackupObject(
            originName = originName ?: throw Util.missingProperty("originName", "originName", reader),
            preferenceKeys = preferenceKeys,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: SharedPrefsBackupObject?
    ) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("originName")
        stringAdapter.toJson(writer, value.originName)
        writer.name("preferenceKeys")
        nullableListOfStringAdapter.toJson(writer, value.preferenceKeys)
        writer.endObject()
    }
}
