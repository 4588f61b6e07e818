/*
 * Converts PopupSettings to and from a JSON object with short keys. fromJson collects each key
 * into a local holder, then builds the object in one of two ways. When "sTSIds" was present, it
 * calls the plain constructor. When "sTSIds" was absent, it calls Kotlin's default-argument
 * constructor, looked up by reflection once and cached in constructorRef, so that
 * validTransitionList takes its declared default. A bit mask built while reading chooses the path
 * and is also passed to the reflected constructor. toJson writes all twelve keys in a fixed order.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class PopupSettingsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PopupSettings>() {

    /**
     * Each name's position is the index selectName returns, so the when branches depend on this
     * order. "sTSIds" sits at index 11, which also matches bit 11 of the mask.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "fSSD", "fSSSC", "pSSD", "pLSSD", "sSSD", "sLSSD", "dC", "fSC", "aUC", "lSSSC",
        "sTSIds")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * One adapter serves all ten integer fields. Because it is nullable, an explicit JSON null is
     * accepted and stored as null.
     */
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "firstStartSilenceDuration")
    private val listOfTransitionAdapter: JsonAdapter<List<Transition>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Transition::class.java), emptySet(),
        "validTransitionList")

    /**
     * Holds the reflected constructor after the first read that needs it. It is volatile so that a
     * reference stored by one thread is seen by other threads.
     */
    @Volatile
    private var constructorRef: Constructor<PopupSettings>? = null

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): PopupSettings? {
        // Starts with every bit set (-1), meaning every parameter would use its default. Only bit
        // 11, for validTransitionList, is ever cleared.
        var mask = -1
        var id: String? = null
        var firstStartSilenceDuration: Int? = null
        var firstStartSilenceSessionCount: Int? = null
        var prepareSessionSilenceDuration: Int? = null
        var prepareLastShowSilenceDuration: Int? = null
        var showSessionSilenceDuration: Int? = null
        var showLastShowSilenceDuration: Int? = null
        var dailyCap: Int? = null
        var firstStartCap: Int? = null
        var appUpdateCap: Int? = null
        var lastShowSilenceSessionCount: Int? = null
        var validTransitionList: List<Transition>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // id is the only field that rejects an explicit null. If id is absent, that is
                    // caught later, when the object is built.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "id",
                        "id",
                        reader
                    )
                }
                // Integer fields take whatever the adapter returns, so a null value and an absent
                // key both leave null. A repeated key keeps its last value.
                1 -> firstStartSilenceDuration = integerAdapter.fromJson(reader)
                2 -> firstStartSilenceSessionCount = integerAdapter.fromJson(reader)
                3 -> prepareSessionSilenceDuration = integerAdapter.fromJson(reader)
                4 -> prepareLastShowSilenceDuration = integerAdapter.fromJson(reader)
                5 -> showSessionSilenceDuration = integerAdapter.fromJson(reader)
                6 -> showLastShowSilenceDuration = integerAdapter.fromJson(reader)
                7 -> dailyCap = integerAdapter.fromJson(reader)
                8 -> firstStartCap = integerAdapter.fromJson(reader)
                9 -> appUpdateCap = integerAdapter.fromJson(reader)
                10 -> lastShowSilenceSessionCount = integerAdapter.fromJson(reader)
                11 -> {
                    validTransitionList = listOfTransitionAdapter.fromJson(reader)
                    // Clears bit 11 to mark the list as supplied: -1 and -0x801 gives 0xFFFFF7FF,
                    // that is -2049. This happens even when the JSON value is null, so an explicit
                    // null is kept rather than replaced by the default.
                    mask = mask and -0x801
                }
            }
        }
        reader.endObject()
        // All defaulted properties were present, so the primary constructor can be used directly
        if (mask == -0x801) {
            // Reached only when "sTSIds" appeared, so every argument is known and no reflection is
            // needed. A missing id still throws here.
            return PopupSettings(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                firstStartSilenceDuration = firstStartSilenceDuration,
                firstStartSilenceSessionCount = firstStartSilenceSessionCount,
                prepareSessionSilenceDuration = prepareSessionSilenceDuration,
                prepareLastShowSilenceDuration = prepareLastShowSilenceDuration,
                showSessionSilenceDuration = showSessionSilenceDuration,
                showLastShowSilenceDuration = showLastShowSilenceDuration,
                dailyCap = dailyCap,
                firstStartCap = firstStartCap,
                appUpdateCap = appUpdateCap,
                lastShowSilenceSessionCount = lastShowSilenceSessionCount,
                validTransitionList = validTransitionList
            )
        }
        // The field is read once into a local, so the null check and the later use see the same
        // reference.
        val localConstructor = constructorRef
        // Either branch yields the constructor that newInstance is called on. At this point mask
        // is still -1, with bit 11 set, so validTransitionList gets its declared default of null.
        // The missing-id check runs while the arguments are evaluated, so a missing id throws even
        // after the constructor has been cached.
        return if (localConstructor == null) {
            // Kotlin's default-argument constructor takes the twelve declared parameters, then an
            // int mask whose set bits select default values, then a marker parameter that is
            // passed as null.
            val constructor = PopupSettings::class.java.getDeclaredConstructor(
                String::class.java,
                Int::class.javaObjectType, // firstStartSilenceDuration
                Int::class.javaObjectType, // firstStartSilenceSessionCount
                Int::class.javaObjectType, // prepareSessionSilenceDuration
                Int::class.javaObjectType, // prepareLastShowSilenceDuration
                Int::class.javaObjectType, // showSessionSilenceDuration
                Int::class.javaObjectType, // showLastShowSilenceDuration
                Int::class.javaObjectType, // dailyCap
                Int::class.javaObjectType, // firstStartCap
                Int::class.javaObjectType, // appUpdateCap
                Int::class.javaObjectType, // lastShowSilenceSessionCount
                List::class.java,
                Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            // Cached so that later reads skip the reflective lookup.
            constructorRef = constructor
            constructor
        } else {
            localConstructor
        }.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            firstStartSilenceDuration,
            firstStartSilenceSessionCount,
            prepareSessionSilenceDuration,
            prepareLastShowSilenceDuration,
            showSessionSilenceDuration,
            showLastShowSilenceDuration,
            dailyCap,
            firstStartCap,
            appUpdateCap,
            lastShowSilenceSessionCount,
            validTransitionList,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: PopupSettings?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, including the nullable ones, whose null values are handed to the
        // adapters unchanged. The key order matches the read options.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("fSSD")
        integerAdapter.toJson(writer, value_.firstStartSilenceDuration)
        writer.name("fSSSC")
        integerAdapter.toJson(writer, value_.firstStartSilenceSessionCount)
        writer.name("pSSD")
        integerAdapter.toJson(writer, value_.prepareSessionSilenceDuration)
        writer.name("pLSSD")
        integerAdapter.toJson(writer, value_.prepareLastShowSilenceDuration)
        writer.name("sSSD")
        integerAdapter.toJson(writer, value_.showSessionSilenceDuration)
        writer.name("sLSSD")
        integerAdapter.toJson(writer, value_.showLastShowSilenceDuration)
        writer.name("dC")
        integerAdapter.toJson(writer, value_.dailyCap)
        writer.name("fSC")
        integerAdapter.toJson(writer, value_.firstStartCap)
        writer.name("aUC")
        integerAdapter.toJson(writer, value_.appUpdateCap)
        writer.name("lSSSC")
        integerAdapter.toJson(writer, value_.lastShowSilenceSessionCount)
        writer.name("sTSIds")
        listOfTransitionAdapter.toJson(writer, value_.validTransitionList)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PopupSettings)".toString()
}
