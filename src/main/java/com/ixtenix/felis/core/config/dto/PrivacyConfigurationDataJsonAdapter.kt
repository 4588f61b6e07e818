/*
 * Reads and writes PrivacyConfigurationData, using a bit mask to track whether "sCCO" was seen so
 * that the class's default can apply when it was not. If the key is present, the primary
 * constructor is used. If it is absent, Kotlin's synthetic default-argument constructor is found
 * by reflection, cached, and used instead.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PrivacyConfigurationDataJsonAdapter(moshi: Moshi) : JsonAdapter<PrivacyConfigurationData>() {
    private val options = JsonReader.Options.of("sCCO")
    private val showCountryCodeOverrideAdapter = moshi.adapter<Boolean?>(
        Boolean::class.javaObjectType, emptySet(), "showCountryCodeOverride"
    )
    /**
     * Volatile so that a constructor looked up on one thread is visible to the others; two threads
     * may still both perform the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<PrivacyConfigurationData>? = null

    override fun fromJson(reader: JsonReader): PrivacyConfigurationData {
        // Every bit starts set; bit 0 stands for showCountryCodeOverride and is cleared once its
        // key is read.
        var mask0 = -1
        reader.beginObject()
        var showCountryCodeOverride: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Unknown name: skip it together with its value
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    showCountryCodeOverride = showCountryCodeOverrideAdapter.fromJson(reader)
                    // -1 and -2 gives -2, which records that the value came from JSON, even when
                    // that value was null.
                    mask0 = mask0 and -2
                }
            }
        }
        reader.endObject()
        // The mask equals -2 only when every defaultable parameter was supplied, so the plain
        // constructor suffices.
        return if (mask0 == -2) {
            PrivacyConfigurationData(
                showCountryCodeOverride = showCountryCodeOverride,
            )
        } else {
            // Property was absent: use the synthetic constructor so the default value applies
            val localConstructor = constructorRef ?: PrivacyConfigurationData::class.java.getDeclaredConstructor(
                Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }

            // Passing mask -1 keeps bit 0 set, telling the synthetic constructor to use the
            // default for parameter 0; the trailing null fills the marker parameter.
            localConstructor.newInstance(
                showCountryCodeOverride,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: PrivacyConfigurationData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sCCO")
        showCountryCodeOverrideAdapter.toJson(writer, value.showCountryCodeOverride)
        writer.endObject()
    }

    override fun toString() = buildString(46) {
        append("GeneratedJsonAdapter(")
        append("PrivacyConfigurationData")
        append(')')
    }
}
