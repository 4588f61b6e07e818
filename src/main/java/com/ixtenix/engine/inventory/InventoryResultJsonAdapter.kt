/*
 * Converts InventoryResult to and from JSON, where result must be present and non-null while
 * adProvider and reward may be absent or null. fromJson records in a bit mask which optional keys
 * appeared. It uses the plain constructor when both appeared, and otherwise a reflected defaults
 * constructor that is cached across calls.
 */
package com.ixtenix.engine.inventory

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InventoryResultJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InventoryResult>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "result",
        "adProvider",
        "reward"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "result")

    private val adProviderAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "adProvider")

    private val rewardAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "reward")

    /**
     * Volatile so that a constructor looked up on one thread is seen by other threads; if two
     * threads race, the lookup just runs twice.
     */
    @Volatile
    private var constructorCache: Constructor<InventoryResult>? = null

    override fun fromJson(reader: JsonReader): InventoryResult {
        var result: String? = null
        var adProvider: String? = null
        var reward: Boolean? = null
        // Starts with all bits set; bit value 2 is cleared for adProvider and bit value 4 for
        // reward when their keys appear, even if the value is null.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> result = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("result", "result", reader)
                1 -> {
                    adProvider = adProviderAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    reward = rewardAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val inventoryResult: InventoryResult
        // 0xFFFFFFF9 is -1 with bits 2 and 4 cleared, meaning both optional keys were read, so no
        // defaults are needed.
        if (mask == 0xFFFFFFF9.toInt()) {
            if (result == null) {
                throw Util.missingProperty("result", "result", reader)
            }
            inventoryResult = InventoryResult(result, adProvider, reward)
        } else {
            // When a key is missing, for example if only result and reward were read, mask is
            // 0xFFFFFFFB; the set bit 2 makes the defaults constructor use adProvider's default
            // instead of the null passed in.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<InventoryResult> =
                (constructorCache
                    ?: InventoryResult::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, Boolean::class.javaObjectType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorCache = it })
            if (result == null) {
                throw Util.missingProperty("result", "result", reader)
            }
            // The trailing null fills the marker parameter that sets the defaults constructor
            // apart from the plain one.
            inventoryResult = localConstructor.newInstance(result, adProvider, reward, mask, null)
        }
        return inventoryResult
    }

    override fun toJson(writer: JsonWriter, value_: InventoryResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        stringAdapter.toJson(writer, value_.result)
        writer.name("adProvider")
        adProviderAdapter.toJson(writer, value_.adProvider)
        writer.name("reward")
        rewardAdapter.toJson(writer, value_.reward)
        writer.endObject()
    }

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(")
        append("InventoryResult")
        append(')')
    }
}
