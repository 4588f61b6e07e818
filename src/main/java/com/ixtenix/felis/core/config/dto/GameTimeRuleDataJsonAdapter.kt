/*
 * Converts GameTimeRuleData to and from a JSON object keyed d, mIGTM and pIs, with one delegate
 * adapter per field. fromJson gathers each value into a nullable local while scanning keys in any
 * order. It then requires d and pIs and leaves mIGTM optional, while toJson writes all three keys
 * in a fixed order.
 */
package com.ixtenix.felis.core.config.dto

import kotlin.collections.emptySet
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

internal class GameTimeRuleDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GameTimeRuleData>() {

    /**
     * selectName returns the index in this list: 0 for d, 1 for mIGTM, 2 for pIs.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("d", "mIGTM", "pIs")

    private val dateAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType!!,
        emptySet(),
        "date"
    )

    /**
     * Uses the boxed Integer type, so a JSON null is accepted and kept as null instead of failing
     * the way the primitive long date does.
     */
    private val maxInGameTimeMinutesAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "maxInGameTimeMinutes"
    )

    private val playIntervalsAdapter: JsonAdapter<List<PlayIntervalData>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, PlayIntervalData::class.java),
        emptySet(),
        "playIntervals"
    )

    override fun fromJson(reader: JsonReader): GameTimeRuleData {
        var date: Long? = null
        var maxInGameTimeMinutes: Int? = null
        var playIntervals: List<PlayIntervalData>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> date = dateAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "date", "d", reader
                )
                // No null check here: both an explicit null and a missing key leave the cap null.
                1 -> maxInGameTimeMinutes = maxInGameTimeMinutesAdapter.fromJson(reader)
                2 -> playIntervals = playIntervalsAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "playIntervals", "pIs", reader
                )
                -1 -> {
                    // selectName does not consume an unknown name, so it is skipped before its
                    // value.
                    reader.skipName()
                    reader.skipValue()
                }
                else -> {}
            }
        }
        reader.endObject()
        // Only absent keys reach missingProperty here, since explicit nulls for d and pIs already
        // threw; for example, {"d":5} fails for pIs.
        return GameTimeRuleData(
            date = date ?: throw missingProperty("date", "d", reader),
            maxInGameTimeMinutes = maxInGameTimeMinutes,
            playIntervals = playIntervals ?: throw missingProperty(
                "playIntervals", "pIs", reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value_: GameTimeRuleData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("d")
        dateAdapter.toJson(writer, value_.date)
        writer.name("mIGTM")
        // Always names mIGTM and hands a null cap to the boxed adapter.
        maxInGameTimeMinutesAdapter.toJson(writer, value_.maxInGameTimeMinutes)
        writer.name("pIs")
        playIntervalsAdapter.toJson(writer, value_.playIntervals)
        writer.endObject()
    }

    /**
     * Capacity 38 equals the length of GeneratedJsonAdapter(GameTimeRuleData).
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("GameTimeRuleData").append(')')
    }
}
