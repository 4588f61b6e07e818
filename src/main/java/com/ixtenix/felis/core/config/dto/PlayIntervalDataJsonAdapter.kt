package com.ixtenix.felis.core.config.dto

import pi.JsonAdapter
import pi.JsonReader
import pi.JsonWriter
import pi.Moshi
import qi.Util

internal class PlayIntervalDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PlayIntervalData>() {

    /**
     * The branch numbers in fromJson follow this order, so reordering these names means
     * renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sH", "eH")

    /**
     * Both fields share this one String adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "startHour")

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): PlayIntervalData? {
        var startHour: String? = null
        var endHour: String? = null
        reader.c()
        while (reader.k()) {
            when (reader.P(options)) {
                -1 -> {
                    reader.T()
                    reader.U()
                }
                0 -> {
                    // An explicit JSON null is rejected here rather than stored, because the
                    // property is non-null. If the key repeats, the later value wins.
                    startHour = stringAdapter.fromJson(reader) ?: throw Util.l(
                        "startHour",
                        "sH",
                        reader
                    )
                }
                1 -> {
                    endHour = stringAdapter.fromJson(reader) ?: throw Util.l(
                        "endHour",
                        "eH",
                        reader
                    )
                }
            }
        }
        reader.f()
        // A key that never appeared is still null here, so construction fails and reports its JSON
        // name.
        return PlayIntervalData(
            startHour = startHour ?: throw Util.f("startHour", "sH", reader),
            endHour = endHour ?: throw Util.f("endHour", "eH", reader)
        )
    }

    /**
     * Writing a null instance throws. Callers that need nulls must wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: PlayIntervalData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.c()
        writer.y("sH")
        stringAdapter.toJson(writer, value_.startHour)
        writer.y("eH")
        stringAdapter.toJson(writer, value_.endHour)
        writer.g()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PlayIntervalData)".toString()
}
