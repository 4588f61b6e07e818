/*
 * Reads and writes Ext as a JSON object whose one known key, ps, holds a PopupSettings list
 * handled by a delegate adapter. fromJson records in a bitmask whether ps appeared, then builds
 * Ext directly or, when it was absent, through a cached reflective constructor so the default
 * applies.
 */
package com.ixtenix.felis.core.config.dto

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ExtJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Ext>() {

    private val options: JsonReader.Options = JsonReader.Options.of("ps")

    private val popupSettingsAdapter: JsonAdapter<List<PopupSettings>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, PopupSettings::class.java),
        emptySet(),
        "popupSettings"
    )

    override fun fromJson(reader: JsonReader): Ext {
        var popupSettings: List<PopupSettings>? = null
        // Starts as -1, with all bits set; reading ps turns it into -2.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    popupSettings = popupSettingsAdapter.fromJson(reader)
                    // Clear bit 0: popupSettings was read, so its default is not used
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // selectName returns -1 without consuming an unknown name, so both the name
                    // and its value are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
                else -> {}
            }
        }
        reader.endObject()
        if (mask0 == 0xfffffffe.toInt()) {
            return Ext(
                popupSettings = popupSettings
            )
        } else {
            val localConstructor = this.cachedConstructor
                ?: Ext::class.java.getDeclaredConstructor(
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.cachedConstructor = it }
            // A set bit in the mask makes that parameter take its default; with ps absent the mask
            // stays -1, so popupSettings is defaulted.
            return localConstructor.newInstance(
                popupSettings,
                mask0,
                null
            )
        }
    }

    /**
     * Filled on first use and reused after; volatile so the stored constructor is visible across
     * threads.
     */
    @Volatile
    private var cachedConstructor: Constructor<Ext>? = null

    override fun toJson(writer: JsonWriter, value_: Ext?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("ps")
        popupSettingsAdapter.toJson(writer, value_.popupSettings)
        writer.endObject()
    }

    /**
     * Capacity 25 is the exact length of GeneratedJsonAdapter(Ext).
     */
    override fun toString(): String = buildString(25) {
        append("GeneratedJsonAdapter(").append("Ext").append(')')
    }
}
