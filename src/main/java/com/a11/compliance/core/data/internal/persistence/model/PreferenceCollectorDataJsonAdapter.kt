/*
 * Converts PreferenceCollectorData to and from JSON using the keys t, p, rT and failReason, where
 * every property is optional and nullable. fromJson records which keys appeared in a bit mask. If
 * all four appeared, it calls the primary constructor directly. Otherwise it calls the Kotlin
 * defaults constructor, found through reflection, which gives the unread properties their declared
 * defaults. That constructor is cached in a volatile field shared by all calls. toJson always
 * writes all four keys, including ones whose value is null.
 */
package com.a11.compliance.core.data.internal.persistence.model

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.internal.Util

internal class PreferenceCollectorDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<PreferenceCollectorData>() {
    /**
     * Positions 0 to 3 match the when branches and the mask bits 1, 2, 4 and 8 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("t", "p", "rT", "failReason")

    /**
     * This adapter is shared by t and failReason, and its nullable type lets explicit nulls
     * through for both.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "preferenceCollectorId")

    private val payloadAdapter: JsonAdapter<PreferenceCollectorPayload?> =
        moshi.adapter(PreferenceCollectorPayload::class.java, emptySet(), "payload")

    private val returnTypeAdapter: JsonAdapter<ReturnType?> =
        moshi.adapter(ReturnType::class.java, emptySet(), "returnType")

    /**
     * A value set by one thread is visible to others; if two threads race, the lookup is simply
     * repeated.
     */
    @Volatile
    private var constructorRef: Constructor<PreferenceCollectorData>? = null

    override fun fromJson(reader: JsonReader): PreferenceCollectorData {
        var preferenceCollectorId: String? = null
        var payload: PreferenceCollectorPayload? = null
        var returnType: ReturnType? = null
        var failReason: String? = null
        // The mask starts with all bits set, and reading property n clears bit n. For example,
        // input with only t and rT yields 0xfffffffa, which sends fromJson down the defaults path.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    preferenceCollectorId = stringAdapter.fromJson(reader)
                    mask = mask and 0x00000001.inv()
                }

                1 -> {
                    payload = payloadAdapter.fromJson(reader)
                    mask = mask and 0x00000002.inv()
                }

                2 -> {
                    returnType = returnTypeAdapter.fromJson(reader)
                    mask = mask and 0x00000004.inv()
                }

                3 -> {
                    failReason = stringAdapter.fromJson(reader)
                    mask = mask and 0x00000008.inv()
                }
            }
        }
        reader.endObject()
        // Every property was read, so no default values are needed.
        if (mask == 0xfffffff0.toInt()) {
            return PreferenceCollectorData(
                preferenceCollectorId = preferenceCollectorId,
                payload = payload,
                returnType = returnType,
                failReason = failReason
            )
        } else {
            // The trailing int receives the mask and the marker argument is passed as null; the
            // bits still set tell the constructor which parameters take defaults.
            val localConstructor = constructorRef ?: PreferenceCollectorData::class.java.getDeclaredConstructor(
                String::class.java,
                PreferenceCollectorPayload::class.java,
                ReturnType::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            return localConstructor.newInstance(
                preferenceCollectorId,
                payload,
                returnType,
                failReason,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: PreferenceCollectorData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("t")
        stringAdapter.toJson(writer, value.preferenceCollectorId)
        writer.name("p")
        payloadAdapter.toJson(writer, value.payload)
        writer.name("rT")
        returnTypeAdapter.toJson(writer, value.returnType)
        writer.name("failReason")
        stringAdapter.toJson(writer, value.failReason)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(45) { append("GeneratedJsonAdapter(PreferenceCollectorData)") }
    }
}
