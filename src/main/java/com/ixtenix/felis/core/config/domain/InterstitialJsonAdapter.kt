/*
 * Converts Interstitial to and from JSON with Moshi, and each of its eight properties is required.
 * Reading matches keys against a fixed name table and skips unknown keys. An explicit null is
 * rejected at once, while an absent key is reported only after the whole object has been consumed.
 * Because no property falls back to a default, the constructor is called directly, with no mask or
 * reflection. Writing emits all eight properties in name-table order.
 */
package com.ixtenix.felis.core.config.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class InterstitialJsonAdapter(moshi: Moshi) : JsonAdapter<Interstitial>() {
    /**
     * A name's index here is the selectName result handled by the matching branch of fromJson, so
     * this order and the branch numbers must stay in step.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("loadFailDelay", "firstRunDelay", "sessionStartLoadDelay", "nextLoadDelay", "sessionStartShowDelay",
            "nextShowDelay", "initialWaitSessions", "validTransitionList")

    /**
     * Shared by all six Long delay properties.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java,
            emptySet(), "loadFailDelay")

    /**
     * Used only for initialWaitSessions.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java,
            emptySet(), "initialWaitSessions")

    private val transitionListAdapter: JsonAdapter<List<Transition>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            Transition::class.java), emptySet(),
            "validTransitionList")

    override fun fromJson(reader: JsonReader): Interstitial {
        // Null here means the key has not been seen yet. No JSON value may be null, so a variable
        // that is still null at the end can only mean its key was absent.
        var loadFailDelay: Long? = null
        var firstRunDelay: Long? = null
        var sessionStartLoadDelay: Long? = null
        var nextLoadDelay: Long? = null
        var sessionStartShowDelay: Long? = null
        var nextShowDelay: Long? = null
        var initialWaitSessions: Int? = null
        var validTransitionList: List<Transition>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null fails immediately through unexpectedNull, and a repeated key
                    // overwrites the earlier value.
                    loadFailDelay = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("loadFailDelay", "loadFailDelay", reader)
                }

                1 -> {
                    firstRunDelay = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firstRunDelay", "firstRunDelay", reader)
                }

                2 -> {
                    sessionStartLoadDelay = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionStartLoadDelay", "sessionStartLoadDelay", reader)
                }

                3 -> {
                    nextLoadDelay = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nextLoadDelay", "nextLoadDelay", reader)
                }

                4 -> {
                    sessionStartShowDelay = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionStartShowDelay", "sessionStartShowDelay", reader)
                }

                5 -> {
                    nextShowDelay = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nextShowDelay", "nextShowDelay", reader)
                }

                6 -> {
                    initialWaitSessions = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("initialWaitSessions", "initialWaitSessions", reader)
                }

                7 -> {
                    validTransitionList = transitionListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("validTransitionList",
                        "validTransitionList", reader
                    )
                }
            }
        }
        reader.endObject()
        // The properties are checked in declaration order, so when several keys are missing, the
        // exception names the earliest one. For example, if both firstRunDelay and nextShowDelay
        // are absent, firstRunDelay is reported.
        return Interstitial(loadFailDelay = loadFailDelay ?: throw Util.missingProperty("loadFailDelay", "loadFailDelay", reader),
            firstRunDelay = firstRunDelay ?: throw Util.missingProperty("firstRunDelay", "firstRunDelay", reader),
            sessionStartLoadDelay = sessionStartLoadDelay ?: throw Util.missingProperty("sessionStartLoadDelay", "sessionStartLoadDelay", reader),
            nextLoadDelay = nextLoadDelay ?: throw Util.missingProperty("nextLoadDelay", "nextLoadDelay", reader),
            sessionStartShowDelay = sessionStartShowDelay ?: throw Util.missingProperty("sessionStartShowDelay", "sessionStartShowDelay", reader),
            nextShowDelay = nextShowDelay ?: throw Util.missingProperty("nextShowDelay", "nextShowDelay", reader),
            initialWaitSessions = initialWaitSessions ?: throw Util.missingProperty("initialWaitSessions", "initialWaitSessions", reader),
            validTransitionList = validTransitionList ?: throw Util.missingProperty("validTransitionList", "validTransitionList", reader))
    }

    override fun toJson(writer: JsonWriter, value: Interstitial?) {
        if (value == null) {
            // Null is refused; callers that need null output wrap the adapter with nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            // All eight properties are written, each non-null, in name-table order.
            writer.beginObject()
            writer.name("loadFailDelay")
            longAdapter.toJson(writer, value.loadFailDelay)
            writer.name("firstRunDelay")
            longAdapter.toJson(writer, value.firstRunDelay)
            writer.name("sessionStartLoadDelay")
            longAdapter.toJson(writer, value.sessionStartLoadDelay)
            writer.name("nextLoadDelay")
            longAdapter.toJson(writer, value.nextLoadDelay)
            writer.name("sessionStartShowDelay")
            longAdapter.toJson(writer, value.sessionStartShowDelay)
            writer.name("nextShowDelay")
            longAdapter.toJson(writer, value.nextShowDelay)
            writer.name("initialWaitSessions")
            intAdapter.toJson(writer, value.initialWaitSessions)
            writer.name("validTransitionList")
            transitionListAdapter.toJson(writer, value.validTransitionList)
            writer.endObject()
        }
    }

    override fun toString(): String {
        // A capacity of 34 matches the length of the label.
        return buildString(34) { append("GeneratedJsonAdapter(Interstitial)") }
    }
}
