/*
 * Converts AntiAddictionMode to and from a JSON object with five keys. Each value goes to an
 * adapter that the Moshi instance supplies once, at construction. fromJson reads keys in any order
 * into nullable locals, matching each name by its index in options and skipping unknown ones. It
 * builds the object only after the closing brace. All five keys are required: an explicit JSON
 * null fails when it is read, and an absent key fails at construction. toJson writes the same five
 * keys in a fixed order and refuses a null value.
 */
package com.ixtenix.felis.core.config.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class AntiAddictionModeJsonAdapter(moshi: Moshi) : JsonAdapter<AntiAddictionMode>() {
    /**
     * The index order here is what selectName returns, so positions 0 to 4 must stay in step with
     * the when branches in fromJson.
     */
    private val options = JsonReader.Options.of(
            "ageGroupType",
            "maxIapPrice",
            "maxMonthlyExpenditure",
            "maxInGameTimeMinutes",
            "gameTimeRules")

    private val ageGroupTypeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "ageGroupType")
    /**
     * This Double adapter also reads and writes maxMonthlyExpenditure, since both values share the
     * type.
     */
    private val maxIapPriceAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "maxIapPrice")
    private val maxInGameTimeMinutesAdapter: JsonAdapter<Int> = moshi.adapter(
            Int::class.java, emptySet(), "maxInGameTimeMinutes")
    /**
     * Built as a parameterized List type so Moshi can pick the element adapter for GameTimeRule.
     */
    private val gameTimeRulesAdapter = moshi.adapter<List<GameTimeRule>>(Types.newParameterizedType(
            List::class.java, GameTimeRule::class.java), emptySet(), "gameTimeRules")

    @Suppress("UNCHECKED_CAST", "ArrayInDataClass")
    override fun fromJson(reader: JsonReader): AntiAddictionMode {
        reader.beginObject()
        var ageGroupType: String? = null
        var maxIapPrice: Double? = null
        var maxMonthlyExpenditure: Double? = null
        var maxInGameTimeMinutes: Int? = null
        var gameTimeRules: List<GameTimeRule>? = null
        while (reader.hasNext()) {
            // A key seen twice overwrites the earlier value, since each branch simply reassigns
            // its local.
            when (reader.selectName(options)) {
                0 -> ageGroupType = ageGroupTypeAdapter.fromJson(reader) ?: throw unexpectedNull("ageGroupType", "ageGroupType", reader)

                1 -> maxIapPrice = maxIapPriceAdapter.fromJson(reader) ?: throw unexpectedNull("maxIapPrice", "maxIapPrice", reader)

                2 -> maxMonthlyExpenditure = maxIapPriceAdapter.fromJson(reader) ?: throw unexpectedNull("maxMonthlyExpenditure", "maxMonthlyExpenditure", reader)

                3 -> maxInGameTimeMinutes = maxInGameTimeMinutesAdapter.fromJson(reader) ?: throw unexpectedNull("maxInGameTimeMinutes", "maxInGameTimeMinutes", reader)

                4 -> gameTimeRules = gameTimeRulesAdapter.fromJson(reader) ?: throw unexpectedNull("gameTimeRules", "gameTimeRules", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Arguments are checked in order, so {"ageGroupType":"a","maxIapPrice":1.0} throws for
        // maxMonthlyExpenditure first, before the other two missing keys.
        return AntiAddictionMode(
                ageGroupType = ageGroupType ?: throw missingProperty("ageGroupType", "ageGroupType", reader),
                maxIapPrice = maxIapPrice ?: throw missingProperty("maxIapPrice", "maxIapPrice", reader),
                maxMonthlyExpenditure = maxMonthlyExpenditure ?: throw missingProperty("maxMonthlyExpenditure", "maxMonthlyExpenditure", reader),
                maxInGameTimeMinutes = maxInGameTimeMinutes ?: throw missingProperty("maxInGameTimeMinutes", "maxInGameTimeMinutes", reader),
                gameTimeRules = gameTimeRules ?: throw missingProperty("gameTimeRules", "gameTimeRules", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AntiAddictionMode?) {
        if (value_ == null) {
            // Callers that need null output must wrap this adapter with nullSafe(), which handles
            // null before this method runs.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ageGroupType")
        ageGroupTypeAdapter.toJson(writer, value_.ageGroupType)
        writer.name("maxIapPrice")
        maxIapPriceAdapter.toJson(writer, value_.maxIapPrice)
        writer.name("maxMonthlyExpenditure")
        maxIapPriceAdapter.toJson(writer, value_.maxMonthlyExpenditure)
        writer.name("maxInGameTimeMinutes")
        maxInGameTimeMinutesAdapter.toJson(writer, value_.maxInGameTimeMinutes)
        writer.name("gameTimeRules")
        gameTimeRulesAdapter.toJson(writer, value_.gameTimeRules)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(AntiAddictionMode)"
    }
}
