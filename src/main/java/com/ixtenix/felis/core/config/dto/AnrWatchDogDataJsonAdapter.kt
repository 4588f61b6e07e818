/*
 * Converts AnrWatchDogData to and from JSON with the keys t, a and mTLF. fromJson requires t, and
 * it records in a mask which of the optional keys a and mTLF appeared. If both appeared, the
 * primary constructor is used; otherwise a cached reflective constructor receives the mask and
 * supplies the data class defaults for the absent ones. toJson always writes all three keys.
 */
package com.ixtenix.felis.core.config.dto

import java.lang.reflect.Constructor
import com.squareup.moshi.Types
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class AnrWatchDogDataJsonAdapter(moshi: Moshi) : JsonAdapter<AnrWatchDogData>() {
    /**
     * Caches the reflective constructor across calls and threads; if two threads race, the lookup
     * only repeats.
     */
    @Volatile
    private var constructorRef: Constructor<AnrWatchDogData>? = null
    private val options: JsonReader.Options = JsonReader.Options.of("t", "a", "mTLF")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "threshold")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "action")
    private val listOfIntegerAdapter: JsonAdapter<List<Int>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "memoryTrimLevelFilters")

    override fun fromJson(reader: JsonReader): AnrWatchDogData {
        // The local starts at 0 only so that it has a value; if key a is absent, its bit stays set
        // and the defaults constructor supplies the class default.
        var action: Int = 0
        reader.beginObject()
        // Each cleared bit marks an optional property that was present in the JSON
        var mask = -1
        var threshold: Long? = null
        var memoryTrimLevelFilters: List<Int>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // t has no mask bit, because it has no default: a JSON null fails here, and a
                // missing key fails after the loop.
                0 -> threshold = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("threshold", "t",
                        reader)
                1 -> {
                    action = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action", "a", reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    // An explicit JSON null for mTLF clears the bit and stores null, which is the
                    // same value as the default.
                    memoryTrimLevelFilters = listOfIntegerAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -7 is -1 with bits 0x2 and 0x4 cleared, so both optional keys were read; with only t the
        // mask stays -1, and with t and a it is -3.
        if (mask == -7) {
            return AnrWatchDogData(threshold ?: throw Util.missingProperty("threshold", "t", reader),
                    action, memoryTrimLevelFilters)
        }
        // Missing optional properties are filled in by the synthetic defaults constructor
        val constructor: Constructor<AnrWatchDogData> = constructorRef ?: AnrWatchDogData::class.java
                .getDeclaredConstructor(Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, List::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        return constructor.newInstance(threshold ?: throw Util.missingProperty("threshold", "t", reader),
                action, memoryTrimLevelFilters, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: AnrWatchDogData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("t")
        longAdapter.toJson(writer, value_.threshold)
        writer.name("a")
        intAdapter.toJson(writer, value_.action)
        writer.name("mTLF")
        listOfIntegerAdapter.toJson(writer, value_.memoryTrimLevelFilters)
        writer.endObject()
    }

    /**
     * 37 is 21 characters for the prefix, 15 for "AnrWatchDogData" and 1 for ")".
     */
    override fun toString(): String = buildString(37) {
                append("GeneratedJsonAdapter(").append("AnrWatchDogData")
                        .append(')')
            }
}
