/*
 * Reads and writes GameTimeRule as a JSON object with keys date, maxInGameTimeMinutes and
 * playIntervals. fromJson takes keys in any order and skips unknown ones. date and playIntervals
 * must be present and non-null, while maxInGameTimeMinutes may be missing or null. toJson writes
 * the three keys in a fixed order and rejects a null rule.
 */
package com.ixtenix.felis.core.config.domain

import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class GameTimeRuleJsonAdapter(moshi: com.squareup.moshi.Moshi) :
        com.squareup.moshi.JsonAdapter<GameTimeRule>() {

    private val options = com.squareup.moshi.JsonReader.Options.of(
            "date",
            "maxInGameTimeMinutes",
            "playIntervals"
    )

    private val dateAdapter: com.squareup.moshi.JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "date")
    /**
     * javaObjectType asks Moshi for the boxed Integer adapter, which passes a JSON null through as
     * null instead of failing.
     */
    private val maxInGameTimeMinutesAdapter: com.squareup.moshi.JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "maxInGameTimeMinutes")
    /**
     * Elements are handled by whichever adapter Moshi resolves for PlayInterval.
     */
    private val playIntervalsAdapter = moshi.adapter<List<PlayInterval>>(
            com.squareup.moshi.Types.newParameterizedType(List::class.java, PlayInterval::class.java),
            emptySet(),
            "playIntervals")

    @Suppress("UNCHECKED_CAST", "ArrayInDataClass")
    override fun fromJson(reader: com.squareup.moshi.JsonReader): GameTimeRule {
        reader.beginObject()
        var date: Long? = null
        var maxInGameTimeMinutes: Int? = null
        var playIntervals: List<PlayInterval>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> date = dateAdapter.fromJson(reader) ?: throw unexpectedNull("date", "date", reader)

                // Not checked, so a missing key and an explicit null both leave the limit null.
                1 -> maxInGameTimeMinutes = maxInGameTimeMinutesAdapter.fromJson(reader)

                2 -> playIntervals = playIntervalsAdapter.fromJson(reader) ?: throw unexpectedNull("playIntervals", "playIntervals", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With {"date":5,"playIntervals":[]} the result has date 5, no minute limit and an empty
        // interval list.
        return GameTimeRule(
                date = date ?: throw missingProperty("date", "date", reader),
                maxInGameTimeMinutes = maxInGameTimeMinutes,
                playIntervals = playIntervals ?: throw missingProperty("playIntervals", "playIntervals", reader)
        )
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: GameTimeRule?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("date")
        dateAdapter.toJson(writer, value_.date)
        writer.name("maxInGameTimeMinutes")
        // A null limit is handed to the boxed adapter, which handles null itself.
        maxInGameTimeMinutesAdapter.toJson(writer, value_.maxInGameTimeMinutes)
        writer.name("playIntervals")
        playIntervalsAdapter.toJson(writer, value_.playIntervals)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(GameTimeRule)"
    }
}
