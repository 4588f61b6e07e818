/*
 * Reads and writes DeviceInfoData as a JSON object keyed "dOI", "dNs", "sBEs" and "aWD". fromJson
 * collects each value into a local and records in a bit mask which of the two defaulted
 * parameters, the first and the fourth, were seen. When both were seen it calls the constructor
 * directly. Otherwise it calls Kotlin's synthetic default-argument constructor, found by
 * reflection and cached, so that absent fields take their declared defaults. toJson writes all
 * four keys in a fixed order.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * adapter for [DeviceInfoData]
 */
class DeviceInfoDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DeviceInfoData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("dOI", "dNs", "sBEs", "aWD")
    private val displayObstructionsInfoAdapter: JsonAdapter<DisplayObstructionsInfoData> =
        moshi.adapter(DisplayObstructionsInfoData::class.java, emptySet(), "displayObstructionsInfo")
    private val disableNotificationsAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "disableNotifications")
    private val batchBigQueryEventsAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "batchBigQueryEvents")
    private val anrWatchDogAdapter: JsonAdapter<AnrWatchDogData?> =
        moshi.adapter(AnrWatchDogData::class.java, emptySet(), "anrWatchDog")

    override fun fromJson(reader: JsonReader): DeviceInfoData {
        var displayObstructionsInfo: DisplayObstructionsInfoData? = null
        var disableNotifications: String? = null
        var batchBigQueryEvents: Boolean? = null
        var anrWatchDog: AnrWatchDogData? = null
        // Starts with every bit set; bit n stands for constructor parameter n and is cleared once
        // that parameter's key is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    displayObstructionsInfo = displayObstructionsInfoAdapter.fromJson(reader)
                    // 1.inv() is -2, which clears bit 0 for displayObstructionsInfo, the first
                    // parameter.
                    mask0 = mask0 and 1.inv()
                }
                // "dNs" and "sBEs" leave the mask alone because their parameters have no defaults;
                // if they are missing, null is passed.
                1 -> disableNotifications = disableNotificationsAdapter.fromJson(reader)
                2 -> batchBigQueryEvents = batchBigQueryEventsAdapter.fromJson(reader)
                3 -> {
                    anrWatchDog = anrWatchDogAdapter.fromJson(reader)
                    // -9 is the inverse of 8, which clears bit 3 for anrWatchDog, the fourth
                    // parameter.
                    mask0 = mask0 and -9
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bits 0 and 3 cleared is -10. Example: with only "dOI" present the mask is -2, so
        // the masked constructor runs and bit 3 makes Kotlin use anrWatchDog's default.
        return if (mask0 == -10) {
            // All parameters with defaults are provided, this will take arguments positionally
            DeviceInfoData(
                displayObstructionsInfo = displayObstructionsInfo,
                disableNotifications = disableNotifications,
                batchBigQueryEvents = batchBigQueryEvents,
                anrWatchDog = anrWatchDog,
            )
        } else {
            // There are not enough arguments for positional, need to use the constructor with masking.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<DeviceInfoData> =
                this.constructorCache ?: DeviceInfoData::class.java.getDeclaredConstructor(
                    DisplayObstructionsInfoData::class.java,
                    String::class.java,
                    Boolean::class.javaObjectType,
                    AnrWatchDogData::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also {
                    // The reflective lookup runs only once the cache is empty. The parameter list
                    // is the four property types, then the Int mask and the
                    // DefaultConstructorMarker, which is the shape of Kotlin's default-argument
                    // constructor.
                    this.constructorCache = it
                }
            // The mask tells the synthetic constructor which parameters to replace with defaults,
            // and the trailing marker is passed as null.
            localConstructor.newInstance(
                displayObstructionsInfo,
                disableNotifications,
                batchBigQueryEvents,
                anrWatchDog,
                mask0,
                /* DefaultConstructorMarker */ null,
            )
        }
    }

    /**
     * Volatile so a constructor cached by one thread is seen by others; two threads racing here
     * only repeat the lookup.
     */
    @Volatile
    private var constructorCache: Constructor<DeviceInfoData>? = null

    override fun toJson(
        writer: JsonWriter,
        value_: DeviceInfoData?,
    ) {
        // A null object is rejected; wrap the adapter with nullSafe() to write nullable values.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        // All four keys are written on every call, in the same order as the options.
        writer.beginObject()
        writer.name("dOI")
        displayObstructionsInfoAdapter.toJson(writer, value_.displayObstructionsInfo)
        writer.name("dNs")
        disableNotificationsAdapter.toJson(writer, value_.disableNotifications)
        writer.name("sBEs")
        batchBigQueryEventsAdapter.toJson(writer, value_.batchBigQueryEvents)
        writer.name("aWD")
        anrWatchDogAdapter.toJson(writer, value_.anrWatchDog)
        writer.endObject()
    }

    override fun toString(): String = buildString(36) { append("GeneratedJsonAdapter(DeviceInfoData)") }
}
