/*
 * Converts O7AnalyticsEvent to and from JSON with Moshi, using one delegate adapter per value
 * type. fromJson matches each key by its position in options, keeps the value in a local, and then
 * builds the event. If seqNum was present it calls the normal constructor; if not, it calls the
 * default-arguments constructor found by reflection and cached in constructorRef. toJson writes
 * the keys in a fixed order and never touches immediate.
 */
package com.ixtenix.felis.core.analytics.tracker.o7

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util
import com.squareup.moshi.`internal`.Util.missingProperty
import com.squareup.moshi.`internal`.Util.unexpectedNull
import java.lang.reflect.Constructor

/**
 * The delegate adapters are fetched from moshi once, when the adapter is built, and then reused on
 * every call.
 */
class O7AnalyticsEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<O7AnalyticsEvent>() {
    /**
     * The position of each name here is the index selectName returns, and fromJson has one branch
     * per index, so adding or reordering a key means changing both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("seqNum",
        "gid", "eid", "rts", "p1", "p2", "p3", "p4", "p5", "data", "reportingId",
        "res", "appVersion", "sid", "usid", "wifi", "rtzo", "oDE")

    /**
     * Shared by seqNum, wifi and rtzo even though it is named after sequenceNumber; a null result
     * is turned into an unexpectedNull error at each use.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "sequenceNumber")

    /**
     * Used for the required keys gid, eid and appVersion.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "groupId")

    /**
     * javaObjectType gives the boxed Long so that JSON null can become Kotlin null; it serves rts,
     * p3, p4, res and usid.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "timeStamp")

    /**
     * Serves the optional string keys p1, p2, p5, data and reportingId.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "param1")

    /**
     * Primitive long, used only for sid, which is required.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        emptySet(), "sessionId")

    /**
     * Boxed Boolean for oDE, the only nullable Boolean key.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "isOnDemand")

    @Volatile
    private var constructorRef: Constructor<O7AnalyticsEvent>? = null

    /**
     * Reads exactly one JSON object. A required key that holds JSON null throws as soon as it is
     * read. A required key that is missing throws missingProperty only after the whole object has
     * been consumed.
     */
    override fun fromJson(reader: JsonReader): O7AnalyticsEvent? {
        // Starts at 0, the property default; when seqNum is absent this value is passed but
        // ignored, because mask bit 0 stays set.
        var sequenceNumber = 0
        var groupId: String? = null
        var eventId: String? = null
        var timeStamp: Long? = null
        var param1: String? = null
        var param2: String? = null
        var param3: Long? = null
        var param4: Long? = null
        var param5: String? = null
        var data: String? = null
        var reportingId: String? = null
        var elapsedTime: Long? = null
        var appVersion: String? = null
        var sessionId: Long? = null
        var engineSessionId: Long? = null
        var network: Int? = null
        var timeZoneOffset: Int? = null
        var isOnDemand: Boolean? = null
        // Bit n set means constructor parameter n should take its default. -1 sets every bit; only
        // bit 0 (sequenceNumber) is ever cleared, so bit 18 (immediate) always stays set.
        var mask0 = -1

        reader.beginObject()

        while (reader.hasNext()) {
            // Returns the index of the current name in options, or -1 if the name is not listed.
            when (reader.selectName(options)) {
                0 -> {
                    // JSON null for seqNum is rejected, even though the property has a default.
                    sequenceNumber = intAdapter.fromJson(reader) ?: throw unexpectedNull("sequenceNumber",
                        "seqNum", reader)
                    // Clears bit 0 so the JSON value is kept: -1 and 0xfffffffe gives 0xfffffffe.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> groupId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("groupId",
                    "gid", reader)
                2 -> eventId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("eventId",
                    "eid", reader)
                // Nullable keys record nothing about whether they appeared, so an absent key and
                // an explicit null both give null.
                3 -> timeStamp = nullableLongAdapter.fromJson(reader)
                4 -> param1 = nullableStringAdapter.fromJson(reader)
                5 -> param2 = nullableStringAdapter.fromJson(reader)
                6 -> param3 = nullableLongAdapter.fromJson(reader)
                7 -> param4 = nullableLongAdapter.fromJson(reader)
                8 -> param5 = nullableStringAdapter.fromJson(reader)
                9 -> data = nullableStringAdapter.fromJson(reader)
                10 -> reportingId = nullableStringAdapter.fromJson(reader)
                11 -> elapsedTime = nullableLongAdapter.fromJson(reader)
                12 -> appVersion = stringAdapter.fromJson(reader) ?: throw unexpectedNull("appVersion",
                    "appVersion", reader)
                13 -> sessionId = longAdapter.fromJson(reader) ?: throw unexpectedNull("sessionId",
                    "sid", reader)
                14 -> engineSessionId = nullableLongAdapter.fromJson(reader)
                15 -> network = intAdapter.fromJson(reader) ?: throw unexpectedNull("network", "wifi",
                    reader)
                16 -> timeZoneOffset = intAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "timeZoneOffset", "rtzo", reader)
                17 -> {
                    isOnDemand = nullableBooleanAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown keys are dropped: skipName consumes the name and skipValue consumes
                    // the whole value, even if it is nested.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // True only when seqNum was read. The plain constructor then supplies immediate = false by
        // itself, and any missing required key still throws missingProperty.
        if (mask0 == 0xfffffffe.toInt()) {
            // All JSON parameters with defaults are set, invoke the constructor directly
            return O7AnalyticsEvent(
                sequenceNumber = sequenceNumber,
                groupId = groupId ?: throw missingProperty("groupId", "gid", reader),
                eventId = eventId ?: throw missingProperty("eventId", "eid", reader),
                timeStamp = timeStamp,
                param1 = param1,
                param2 = param2,
                param3 = param3,
                param4 = param4,
                param5 = param5,
                data = data,
                reportingId = reportingId,
                elapsedTime = elapsedTime,
                appVersion = appVersion ?: throw missingProperty("appVersion",
                    "appVersion", reader),
                sessionId = sessionId ?: throw missingProperty("sessionId", "sid",
                    reader),
                engineSessionId = engineSessionId,
                network = network ?: throw missingProperty("network", "wifi", reader),
                timeZoneOffset = timeZoneOffset ?: throw missingProperty("timeZoneOffset",
                    "rtzo", reader),
                isOnDemand = isOnDemand
            )
        } else {
            // seqNum was absent, so this calls Kotlin's synthetic default-arguments constructor.
            // It takes the 19 properties, then the int mask, then the marker. The type list must
            // match exactly: primitive types for non-null Int, Long and Boolean, and boxed types
            // for the nullable ones. The false passed for immediate is ignored because its mask
            // bit is set.
            @Suppress("UNCHECKED_CAST")
            return (constructorRef ?: O7AnalyticsEvent::class.java.getDeclaredConstructor(
                Int::class.java, String::class.java, String::class.java, Long::class.javaObjectType,
                String::class.java, String::class.java, Long::class.javaObjectType,
                Long::class.javaObjectType, String::class.java, String::class.java, String::class.java,
                Long::class.javaObjectType, String::class.java, Long::class.javaPrimitiveType!!,
                Long::class.javaObjectType, Int::class.javaPrimitiveType!!,
                Int::class.javaPrimitiveType!!, Boolean::class.javaObjectType,
                Boolean::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }).newInstance(
                sequenceNumber,
                groupId ?: throw missingProperty("groupId", "gid", reader),
                eventId ?: throw missingProperty("eventId", "eid", reader),
                timeStamp,
                param1,
                param2,
                param3,
                param4,
                param5,
                data,
                reportingId,
                elapsedTime,
                appVersion ?: throw missingProperty("appVersion", "appVersion", reader),
                sessionId ?: throw missingProperty("sessionId", "sid", reader),
                engineSessionId,
                network ?: throw missingProperty("network", "wifi", reader),
                timeZoneOffset ?: throw missingProperty("timeZoneOffset", "rtzo", reader),
                isOnDemand,
                false, // default value for @field:Transient val immediate: Boolean = false
                mask0,
                null
            )
        }
    }

    /**
     * Writes the 18 keys in options order. A null value throws, unless the adapter is wrapped with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: O7AnalyticsEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("seqNum")
        intAdapter.toJson(writer, value_.sequenceNumber)
        
        writer.name("gid")
        stringAdapter.toJson(writer, value_.groupId)
        
        writer.name("eid")
        stringAdapter.toJson(writer, value_.eventId)
        
        writer.name("rts")
        nullableLongAdapter.toJson(writer, value_.timeStamp)
        
        writer.name("p1")
        nullableStringAdapter.toJson(writer, value_.param1)
        
        writer.name("p2")
        nullableStringAdapter.toJson(writer, value_.param2)
        
        writer.name("p3")
        nullableLongAdapter.toJson(writer, value_.param3)
        
        writer.name("p4")
        nullableLongAdapter.toJson(writer, value_.param4)
        
        writer.name("p5")
        nullableStringAdapter.toJson(writer, value_.param5)
        
        writer.name("data")
        nullableStringAdapter.toJson(writer, value_.data)
        
        writer.name("reportingId")
        nullableStringAdapter.toJson(writer, value_.reportingId)
        
        writer.name("res")
        nullableLongAdapter.toJson(writer, value_.elapsedTime)
        
        writer.name("appVersion")
        stringAdapter.toJson(writer, value_.appVersion)
        
        writer.name("sid")
        // sessionId is a non-null Long, so sid always gets a numeric value.
        longAdapter.toJson(writer, value_.sessionId)
        
        writer.name("usid")
        nullableLongAdapter.toJson(writer, value_.engineSessionId)
        
        writer.name("wifi")
        intAdapter.toJson(writer, value_.network)
        
        writer.name("rtzo")
        intAdapter.toJson(writer, value_.timeZoneOffset)
        
        writer.name("oDE")
        nullableBooleanAdapter.toJson(writer, value_.isOnDemand)
        
        writer.endObject()
    }

    override fun toString(): String {
        // 38 is the exact length of the result: "GeneratedJsonAdapter(" is 21 characters, plus 16
        // for O7AnalyticsEvent and 1 for the closing parenthesis.
        return buildString(38) {
            append("GeneratedJsonAdapter(").append("O7AnalyticsEvent").append(')')
        }
    }
}
