/*
 * Converts GameWallOfferData to and from a JSON object whose keys are short codes, such as "aId"
 * for appId and "vC" for videoCap. toJson writes all fourteen properties in a fixed order, using
 * one adapter per value kind. fromJson collects each recognised key into a local and skips unknown
 * keys. It rejects an explicit null or an absent key for id, appId, actionUrl, clickUrl and name.
 * It then builds the object with the plain constructor when "vC" was read, or otherwise through a
 * reflectively found mask-taking constructor cached in constructorRef.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GameWallOfferDataJsonAdapter(moshi: Moshi) : JsonAdapter<GameWallOfferData>() {
    /**
     * Key positions must match the branch numbers in fromJson: selectName returns 0 for "id"
     * through 13 for "cP", and -1 for anything else, so reordering or inserting keys here shifts
     * which property each branch fills.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "aId", "aAIdP", "aU", "cU", "icU", "vU", "vC",
            "imU", "vcU", "n", "bT", "s", "cP")

    private val idAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "id")

    /**
     * Shared by the four non-null string properties appId, actionUrl, clickUrl and name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "appId")

    /**
     * Shared by the eight nullable string properties; a JSON null comes back as Kotlin null
     * instead of being rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "advertisedAppIdPrefix")

    /**
     * Boxed Integer adapter for videoCap, so a JSON null yields null rather than an error.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "videoCap")

    @Volatile
    private var constructorRef: Constructor<GameWallOfferData>? = null

    /**
     * Emits every property under its short key in declaration order. Nullable values are passed to
     * their adapters as null, and whether such a key then appears depends on the writer's
     * serializeNulls setting. A null value_ is rejected, so callers that need null support must
     * use nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: GameWallOfferData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value_.id)
        writer.name("aId")
        stringAdapter.toJson(writer, value_.appId)
        writer.name("aAIdP")
        nullableStringAdapter.toJson(writer, value_.advertisedAppIdPrefix)
        writer.name("aU")
        stringAdapter.toJson(writer, value_.actionUrl)
        writer.name("cU")
        stringAdapter.toJson(writer, value_.clickUrl)
        writer.name("icU")
        nullableStringAdapter.toJson(writer, value_.iconUrl)
        writer.name("vU")
        nullableStringAdapter.toJson(writer, value_.videoUrl)
        writer.name("vC")
        nullableIntAdapter.toJson(writer, value_.videoCap)
        writer.name("imU")
        nullableStringAdapter.toJson(writer, value_.impressionUrl)
        writer.name("vcU")
        nullableStringAdapter.toJson(writer, value_.videoCreativeUrl)
        writer.name("n")
        stringAdapter.toJson(writer, value_.name)
        writer.name("bT")
        nullableStringAdapter.toJson(writer, value_.badgeType)
        writer.name("s")
        nullableStringAdapter.toJson(writer, value_.signature)
        writer.name("cP")
        nullableStringAdapter.toJson(writer, value_.payload)
        writer.endObject()
    }

    /**
     * Reads one JSON object, keeping the last value when a key repeats. The required properties
     * throw unexpectedNull for an explicit JSON null and missingProperty when the key never
     * appeared; nullable properties stay null when absent.
     */
    override fun fromJson(reader: JsonReader): GameWallOfferData? {
        reader.beginObject()
        // Bit 7 is cleared once videoCap has been read; otherwise the constructor default is used
        var mask = -1
        var id: Int? = null
        var appId: String? = null
        var advertisedAppIdPrefix: String? = null
        var actionUrl: String? = null
        var clickUrl: String? = null
        var iconUrl: String? = null
        var videoUrl: String? = null
        var videoCap: Int? = null
        var impressionUrl: String? = null
        var videoCreativeUrl: String? = null
        var name: String? = null
        var badgeType: String? = null
        var signature: String? = null
        var payload: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed together with their whole value, so nested objects
                    // or arrays under them do not derail the loop.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId", "aId", reader)
                }
                2 -> {
                    advertisedAppIdPrefix = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    actionUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("actionUrl", "aU", reader)
                }
                4 -> {
                    clickUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clickUrl", "cU", reader)
                }
                5 -> {
                    iconUrl = nullableStringAdapter.fromJson(reader)
                }
                6 -> {
                    videoUrl = nullableStringAdapter.fromJson(reader)
                }
                7 -> {
                    videoCap = nullableIntAdapter.fromJson(reader)
                    // -1 has all 32 bits set; clearing bit 7 gives -129, which equals (1 shl
                    // 7).inv(), the value tested after the loop. An explicit "vC": null still
                    // clears the bit, so videoCap becomes null instead of the constructor default.
                    mask = mask and (1 shl 7).inv()
                }
                8 -> {
                    impressionUrl = nullableStringAdapter.fromJson(reader)
                }
                9 -> {
                    videoCreativeUrl = nullableStringAdapter.fromJson(reader)
                }
                10 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "n", reader)
                }
                11 -> {
                    badgeType = nullableStringAdapter.fromJson(reader)
                }
                12 -> {
                    signature = nullableStringAdapter.fromJson(reader)
                }
                13 -> {
                    payload = nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // True only when "vC" was read, since no other branch touches the mask; then every
        // parameter has a value and the ordinary constructor is called without reflection.
        if (mask == (1 shl 7).inv()) {
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            }
            if (appId == null) {
                throw Util.missingProperty("appId", "aId", reader)
            }
            if (actionUrl == null) {
                throw Util.missingProperty("actionUrl", "aU", reader)
            }
            if (clickUrl == null) {
                throw Util.missingProperty("clickUrl", "cU", reader)
            }
            if (name == null) {
                throw Util.missingProperty("name", "n", reader)
            }
            return GameWallOfferData(id, appId, advertisedAppIdPrefix, actionUrl, clickUrl, iconUrl,
                    videoUrl, videoCap, impressionUrl, videoCreativeUrl, name, badgeType, signature,
                    payload)
        } else {
            // Synthetic defaults constructor: all parameters, then the mask and the marker
            val localConstructor: Constructor<GameWallOfferData> = this.constructorRef
                    ?: GameWallOfferData::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                            String::class.java, String::class.java, String::class.java, String::class.java,
                            String::class.java, String::class.java, Int::class.javaObjectType, String::class.java,
                            String::class.java, String::class.java, String::class.java, String::class.java,
                            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                            .also { this.constructorRef = it }
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            }
            if (appId == null) {
                throw Util.missingProperty("appId", "aId", reader)
            }
            if (actionUrl == null) {
                throw Util.missingProperty("actionUrl", "aU", reader)
            }
            if (clickUrl == null) {
                throw Util.missingProperty("clickUrl", "cU", reader)
            }
            if (name == null) {
                throw Util.missingProperty("name", "n", reader)
            }
            // Arguments follow the constructor's parameter order: the fourteen properties, then
            // the mask with bit 7 still set so the constructor applies its own videoCap default,
            // then null for the marker parameter. An exception thrown inside the constructor
            // reaches the caller wrapped by reflection.
            return localConstructor.newInstance(id, appId, advertisedAppIdPrefix, actionUrl, clickUrl, iconUrl,
                    videoUrl, videoCap, impressionUrl, videoCreativeUrl, name, badgeType, signature,
                    payload, mask, null)
        }
    }

    override fun toString(): String = "GeneratedJsonAdapter(GameWallOfferData)"
}
