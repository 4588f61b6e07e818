/*
 * Converts LayoutConfiguration to and from a JSON object keyed "uT", "pP" and "mPs". The list goes
 * through an adapter built for a parameterized List of String. fromJson skips unknown keys,
 * requires unitType and priorityPlan to be present and non-null, and lets maxPositions stay null.
 * toJson writes all three keys in that order.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LayoutConfigurationJsonAdapter(moshi: Moshi) : JsonAdapter<LayoutConfiguration>() {
    private val options: JsonReader.Options = JsonReader.Options.of("uT", "pP", "mPs")

    private val unitTypeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "unitType")

    /**
     * MutableList maps to java.util.List, so this adapter matches the List<String> property; an
     * empty JSON array yields an empty list, which passes the null checks.
     */
    private val priorityPlanAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(MutableList::class.java, String::class.java), emptySet(), "priorityPlan")

    /**
     * Boxed Integer adapter so that "mPs": null decodes to null rather than failing.
     */
    private val maxPositionsAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "maxPositions")

    override fun toJson(writer: JsonWriter, value_: LayoutConfiguration?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uT")
        unitTypeAdapter.toJson(writer, value_.unitType)
        writer.name("pP")
        priorityPlanAdapter.toJson(writer, value_.priorityPlan)
        writer.name("mPs")
        maxPositionsAdapter.toJson(writer, value_.maxPositions)
        writer.endObject()
    }

    /**
     * An empty object fails with missingProperty for unitType first, because the checks after the
     * object closes run in the order uT, then pP.
     */
    override fun fromJson(reader: JsonReader): LayoutConfiguration? {
        reader.beginObject()
        var unitType: String? = null
        var priorityPlan: List<String>? = null
        var maxPositions: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    unitType = unitTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("unitType", "uT", reader)
                }
                1 -> {
                    priorityPlan = priorityPlanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("priorityPlan", "pP", reader)
                }
                2 -> {
                    maxPositions = maxPositionsAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        if (unitType == null) {
            throw Util.missingProperty("unitType", "uT", reader)
        }
        if (priorityPlan == null) {
            throw Util.missingProperty("priorityPlan", "pP", reader)
        }
        return LayoutConfiguration(unitType, priorityPlan, maxPositions)
    }

    override fun toString(): String = "GeneratedJsonAdapter(LayoutConfiguration)"
}
