package com.ixtenix.felis.core.config.dto

import java.lang.reflect.Constructor
import moshi.Types
import moshi.Moshi
import moshi.JsonAdapter
import moshi.JsonReader
import moshi.JsonWriter
import util.Util

class AnrWatchDogDataJsonAdapter(moshi: Moshi) : JsonAdapter<AnrWatchDogData>() {
    /**
     * The constructor lookup is cached. Concurrent first calls may each look it up, and the last
     * one stored is reused.
     */
    @Volatile
    private var constructorRef: Constructor<AnrWatchDogData>? = null
    /**
     * The index order matches the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("t", "a", "mTLF")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "threshold")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "action")
    private val listOfIntegerAdapter: JsonAdapter<List<Int>?> = moshi.adapter(Types.d(List::class.java, Int::class.javaObjectType), emptySet(), "memoryTrimLevelFilters")

    override fun fromJson(reader: JsonReader): AnrWatchDogData {
        // 0 is only a placeholder. When "a" is absent its mask bit stays set and the defaults
        // constructor supplies the value.
        var action: Int = 0
        reader.c()
        // Each cleared bit marks an optional property that was present in the JSON
        var mask = -1
        var threshold: Long? = null
        var memoryTrimLevelFilters: List<Int>? = null
        while (reader.k()) {
            when (reader.P(options)) {
                // t has no mask bit because it has no default, so a null value or an absent key
                // throws.
                0 -> threshold = longAdapter.fromJson(reader) ?: throw Util.l("threshold", "t",
                        reader)
                1 -> {
                    action = intAdapter.fromJson(reader) ?: throw Util.l("action", "a", reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    // An explicit null still clears bit 0x4, so null is passed rather than the
                    // default.
                    memoryTrimLevelFilters = listOfIntegerAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
                -1 -> {
                    reader.T()
                    reader.U()
                }
            }
        }
        reader.f()
        // -7 is -1 with bits 0x2 and 0x4 cleared, meaning both a and mTLF were read, so the plain
        // constructor suffices.
        if (mask == -7) {
            return AnrWatchDogData(threshold ?: throw Util.f("threshold", "t", reader),
                    action, memoryTrimLevelFilters)
        }
        // Missing optional properties are filled in by the synthetic defaults constructor
        val constructor: Constructor<AnrWatchDogData> = constructorRef ?: AnrWatchDogData::class.java
                .getDeclaredConstructor(Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, List::class.java,
                        Int::class.javaPrimitiveType, Util.c).also { constructorRef = it }
        // The mask selects which of action and memoryTrimLevelFilters take their defaults.
        return constructor.newInstance(threshold ?: throw Util.f("threshold", "t", reader),
                action, memoryTrimLevelFilters, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: AnrWatchDogData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.c()
        writer.y("t")
        longAdapter.toJson(writer, value_.threshold)
        writer.y("a")
        intAdapter.toJson(writer, value_.action)
        writer.y("mTLF")
        listOfIntegerAdapter.toJson(writer, value_.memoryTrimLevelFilters)
        writer.g()
    }

    /**
     * 37 is the length of "GeneratedJsonAdapter(AnrWatchDogData)".
     */
    override fun toString(): String = buildString(37) {
                append("GeneratedJsonAdapter(").append("AnrWatchDogData")
                        .append(')')
            }
}
