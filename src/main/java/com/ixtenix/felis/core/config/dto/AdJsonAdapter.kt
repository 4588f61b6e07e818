/*
 * Converts Ad objects to and from JSON objects with short keys. fromJson reads the object once,
 * storing each recognised value and clearing a mask bit for every optional key it meets, and
 * adConfig must be both present and non-null. If all four optional keys appeared, it calls the Ad
 * constructor directly; otherwise it passes the mask to a cached reflective constructor so that
 * Ad's own defaults fill the absent properties. toJson writes all five keys in a fixed order.
 */
package com.ixtenix.felis.core.config.dto

import java.lang.reflect.Constructor
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class AdJsonAdapter(moshi: Moshi) : JsonAdapter<Ad>() {
    @Volatile
    private var constructorRef: Constructor<Ad>? = null
    /**
     * The order of these keys sets the index that selectName returns in fromJson, from sTAID at 0
     * to sALWT at 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sTAID", "aC", "iRWT", "vRWT", "sALWT")
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "soomlaTrackingAppId")
    private val adConfigAdapter: JsonAdapter<AdConfig> = moshi.adapter(AdConfig::class.java, emptySet(), "adConfig")
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "interstitialRestartWaterfallTimeoutSeconds")

    override fun fromJson(reader: JsonReader): Ad {
        reader.beginObject()
        // Each cleared bit marks an optional property that was present in the JSON
        var mask = -1
        var soomlaTrackingAppId: String? = null
        var adConfig: AdConfig? = null
        var interstitialRestartWaterfallTimeoutSeconds: Int? = null
        var videoRestartWaterfallTimeoutSeconds: Int? = null
        var splashAdLoadWaitTimeSeconds: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    soomlaTrackingAppId = stringAdapter.fromJson(reader)
                    // The bit is cleared even for an explicit JSON null, so that null is kept
                    // rather than replaced by a default.
                    mask = mask and 0x1.inv()
                }
                // adConfig has no mask bit, because it has no default: a JSON null throws here,
                // and a missing key throws after the loop.
                1 -> adConfig = adConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adConfig", "aC", reader)
                2 -> {
                    interstitialRestartWaterfallTimeoutSeconds = integerAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    videoRestartWaterfallTimeoutSeconds = integerAdapter.fromJson(reader)
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    splashAdLoadWaitTimeSeconds = integerAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra input fields
                    // are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -30 is -1 with bits 0x1, 0x4, 0x8 and 0x10 cleared (-1-1-4-8-16), so every optional key
        // appeared, and bit 0x2 is never touched.
        if (mask == -30) {
            return Ad(soomlaTrackingAppId, adConfig ?: throw Util.missingProperty("adConfig",
                    "aC", reader), interstitialRestartWaterfallTimeoutSeconds, videoRestartWaterfallTimeoutSeconds,
                    splashAdLoadWaitTimeSeconds)
        }
        // Missing optional properties are filled in by the synthetic defaults constructor
        val constructor: Constructor<Ad> = constructorRef ?: Ad::class.java.getDeclaredConstructor(String::class.java,
                AdConfig::class.java, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        // The mask and a null marker come last; for example, if only aC and sTAID are present, the
        // mask is -2, so the three timeouts get defaults.
        return constructor.newInstance(soomlaTrackingAppId, adConfig ?: throw Util.missingProperty("adConfig",
                "aC", reader), interstitialRestartWaterfallTimeoutSeconds, videoRestartWaterfallTimeoutSeconds,
                splashAdLoadWaitTimeSeconds, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: Ad?) {
        // Null input throws instead of writing JSON null; wrap the adapter with nullSafe() to get
        // that.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sTAID")
        stringAdapter.toJson(writer, value_.soomlaTrackingAppId)
        writer.name("aC")
        adConfigAdapter.toJson(writer, value_.adConfig)
        writer.name("iRWT")
        integerAdapter.toJson(writer, value_.interstitialRestartWaterfallTimeoutSeconds)
        writer.name("vRWT")
        integerAdapter.toJson(writer, value_.videoRestartWaterfallTimeoutSeconds)
        writer.name("sALWT")
        integerAdapter.toJson(writer, value_.splashAdLoadWaitTimeSeconds)
        writer.endObject()
    }

    /**
     * 24 is the exact length: 21 characters for "GeneratedJsonAdapter(", 2 for "Ad" and 1 for ")".
     */
    override fun toString(): String = buildString(24) {
                append("GeneratedJsonAdapter(").append("Ad").append(')')
            }
}
