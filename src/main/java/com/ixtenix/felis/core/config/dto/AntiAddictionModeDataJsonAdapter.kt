/*
 * Converts AntiAddictionModeData to and from a JSON object keyed by the short names in its @Json
 * annotations. At construction it asks Moshi for four child adapters, and both directions use
 * them. fromJson walks the object once, matching each key against options and keeping decoded
 * values in nullable locals. It checks that every value is present only after the object closes.
 * toJson writes all five keys in a fixed order.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class AntiAddictionModeDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AntiAddictionModeData>() {
    /**
     * The key order here fixes the index that selectName returns, from aGT as 0 through gTRs as 4.
     * The when branches below depend on these indexes, so both must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("aGT", "mIP",
        "mME", "mIGTM", "gTRs")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "ageGroupType")

    /**
     * One primitive double adapter serves both mIP and mME.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.javaPrimitiveType!!, emptySet(), "maxIapPrice")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(),
        "maxInGameTimeMinutes")

    /**
     * How each rule element is decoded is left to whatever adapter Moshi supplies for
     * GameTimeRuleData.
     */
    private val gameTimeRulesListAdapter: JsonAdapter<List<GameTimeRuleData>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
        GameTimeRuleData::class.java), emptySet(), "gameTimeRules")

    /**
     * Keys may arrive in any order, and a repeated key's later value replaces the earlier one. A
     * null result for a known key throws at once through unexpectedNull. An absent key throws only
     * after the whole object is read.
     */
    override fun fromJson(reader: JsonReader): AntiAddictionModeData {
        var ageGroupType: String? = null
        var maxIapPrice: Double? = null
        var maxMonthlyExpenditure: Double? = null
        var maxInGameTimeMinutes: Int? = null
        var gameTimeRules: List<GameTimeRuleData>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> ageGroupType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("ageGroupType", "aGT", reader)

                1 -> maxIapPrice = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("maxIapPrice", "mIP", reader)

                2 -> maxMonthlyExpenditure = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("maxMonthlyExpenditure", "mME", reader)

                3 -> maxInGameTimeMinutes = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("maxInGameTimeMinutes", "mIGTM", reader)

                4 -> gameTimeRules = gameTimeRulesListAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("gameTimeRules", "gTRs", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue skips a nested object or array whole, so an unknown key with a
                    // structured value leaves the reader at the next key.
                    reader.skipValue()
                }
            }
        }
        // Presence is checked only after the closing brace, so a required key may appear anywhere
        // in the object, for example gTRs first and aGT last.
        reader.endObject()
        // Each missing key throws missingProperty naming both the property and its JSON key.
        // Arguments are checked in order, so an object lacking both aGT and mIP reports aGT.
        return AntiAddictionModeData(
            ageGroupType = ageGroupType ?:
                    throw Util.missingProperty("ageGroupType", "aGT", reader),
            maxIapPrice = maxIapPrice ?:
                    throw Util.missingProperty("maxIapPrice", "mIP", reader),
            maxMonthlyExpenditure =
            maxMonthlyExpenditure ?: throw Util.missingProperty("maxMonthlyExpenditure", "mME", reader),
            maxInGameTimeMinutes =
            maxInGameTimeMinutes ?: throw Util.missingProperty("maxInGameTimeMinutes", "mIGTM", reader),
            gameTimeRules = gameTimeRules ?:
                    throw Util.missingProperty("gameTimeRules", "gTRs", reader)
        )
    }

    /**
     * A null value is refused outright rather than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: AntiAddictionModeData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("aGT")
        stringAdapter.toJson(writer, value.ageGroupType)
        writer.name("mIP")
        doubleAdapter.toJson(writer, value.maxIapPrice)
        writer.name("mME")
        doubleAdapter.toJson(writer, value.maxMonthlyExpenditure)
        writer.name("mIGTM")
        intAdapter.toJson(writer, value.maxInGameTimeMinutes)
        writer.name("gTRs")
        gameTimeRulesListAdapter.toJson(writer, value.gameTimeRules)
        writer.endObject()
    }

    /**
     * The capacity 43 equals the result length: 21 characters of "GeneratedJsonAdapter(", 21 of
     * the type name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("AntiAddictionModeData")
        append(')')
    }
}
