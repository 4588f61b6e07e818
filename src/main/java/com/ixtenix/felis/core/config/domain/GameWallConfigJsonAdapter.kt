/*
 * Converts GameWallConfig to and from JSON with Moshi, and each child adapter is shared by every
 * property of its value type. Reading matches each key against a fixed name table, skips unknown
 * keys, and records in a bit mask which of the thirteen properties appeared. When all of them
 * appeared, the primary constructor is called directly. Otherwise a reflective constructor that
 * fills in defaults for the missing ones is looked up once, cached in a field, and used for that
 * read and every later one. Writing emits all thirteen properties in the same fixed order as the
 * name table.
 */
package com.ixtenix.felis.core.config.domain

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GameWallConfigJsonAdapter(moshi: Moshi) : JsonAdapter<GameWallConfig>() {
    /**
     * A name's position in this table is the selectName result handled in fromJson and also its
     * mask bit (index n clears bit 2^n), so reordering or inserting names means renumbering both.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("enabled", "showAdBanner", "showAdLabel", "offers",
            "connectedApps", "layoutSettings", "rewardEnabled", "rewardAmount",
            "rewardInterval", "impressionUrl", "boardingIconsSession",
            "boardingVideoUnitSession", "showVideoGallery")

    /**
     * Shared by all five Boolean properties, not only enabled.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java,
            emptySet(), "enabled")

    private val offersAdapter: JsonAdapter<List<Offer>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            Offer::class.java), emptySet(), "offers")

    private val connectedAppsAdapter: JsonAdapter<List<ConnectedApp>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            ConnectedApp::class.java), emptySet(), "connectedApps")

    private val layoutSettingsAdapter: JsonAdapter<List<LayoutSetting>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            LayoutSetting::class.java), emptySet(), "layoutSettings")

    /**
     * Non-null Int adapter shared by rewardAmount, boardingIconsSession and
     * boardingVideoUnitSession.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "rewardAmount")

    /**
     * The boxed Int type lets rewardInterval read and write JSON null, which intAdapter would
     * reject.
     */
    private val integerAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "rewardInterval")

    /**
     * Nullable, so impressionUrl may be JSON null.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "impressionUrl")

    /**
     * Holds Kotlin's default-filling constructor, looked up on the first read that lacks a
     * property. Concurrent first reads may each look it up and store it, and later reads reuse
     * whichever was stored.
     */
    @Volatile
    private var cachedConstructor: Constructor<GameWallConfig>? = null

    override fun fromJson(reader: JsonReader): GameWallConfig {
        // These starting values are placeholders. A property that is never read keeps its mask bit
        // set, and the default-filling constructor replaces its placeholder with GameWallConfig's
        // own default.
        var enabled: Boolean? = false
        var showAdBanner: Boolean? = false
        var showAdLabel: Boolean? = false
        var offers: List<Offer>? = null
        var connectedApps: List<ConnectedApp>? = null
        var layoutSettings: List<LayoutSetting>? = null
        var rewardEnabled: Boolean? = false
        var rewardAmount: Int? = 0
        var rewardInterval: Int? = null
        var impressionUrl: String? = null
        var boardingIconsSession: Int? = 0
        var boardingVideoUnitSession: Int? = 0
        var showVideoGallery: Boolean? = false
        // Each bit still set marks a property that was absent and takes its default value
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null is rejected for each non-nullable property. A repeated
                    // key overwrites the earlier value and clears the same bit again, which
                    // changes nothing.
                    enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled", "enabled", reader)
                    mask = mask and 1.inv()
                }

                1 -> {
                    showAdBanner = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showAdBanner", "showAdBanner", reader)
                    mask = mask and 2.inv()
                }

                2 -> {
                    showAdLabel = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showAdLabel", "showAdLabel", reader)
                    mask = mask and 4.inv()
                }

                3 -> {
                    offers = offersAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offers", "offers", reader)
                    mask = mask and 8.inv()
                }

                4 -> {
                    connectedApps = connectedAppsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("connectedApps", "connectedApps", reader)
                    mask = mask and 16.inv()
                }

                5 -> {
                    layoutSettings = layoutSettingsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("layoutSettings", "layoutSettings", reader)
                    mask = mask and 32.inv()
                }

                6 -> {
                    rewardEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rewardEnabled", "rewardEnabled", reader)
                    mask = mask and 64.inv()
                }

                7 -> {
                    rewardAmount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rewardAmount", "rewardAmount", reader)
                    mask = mask and 128.inv()
                }

                8 -> {
                    // JSON null is accepted here and still clears the bit, so an explicit null
                    // overrides any default that rewardInterval has; the same holds for
                    // impressionUrl below.
                    rewardInterval = integerAdapter.fromJson(reader)
                    mask = mask and 256.inv()
                }

                9 -> {
                    impressionUrl = stringAdapter.fromJson(reader)
                    mask = mask and 512.inv()
                }

                10 -> {
                    boardingIconsSession = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("boardingIconsSession", "boardingIconsSession", reader)
                    mask = mask and 1024.inv()
                }

                11 -> {
                    boardingVideoUnitSession = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("boardingVideoUnitSession",
                        "boardingVideoUnitSession", reader
                    )
                    mask = mask and 2048.inv()
                }

                12 -> {
                    showVideoGallery = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showVideoGallery", "showVideoGallery", reader)
                    mask = mask and 4096.inv()
                }
            }
        }
        reader.endObject()
        // Thirteen properties use bits 0 to 12, so clearing all of them from -1 leaves -8192 (-1
        // with its low 8191 cleared). Only in that case is every value known, so the !! operators
        // and casts below cannot meet an unread property. A fourteenth property would make this
        // -16384.
        return if (mask == -8192) {
            GameWallConfig(enabled!!, showAdBanner!!, showAdLabel!!,
                offers as List<Offer>, connectedApps as List<ConnectedApp>, layoutSettings as List<LayoutSetting>,
                rewardEnabled!!, rewardAmount!!, rewardInterval, impressionUrl,
                boardingIconsSession!!, boardingVideoUnitSession!!,
                showVideoGallery!!)
        } else {
            // Example: if only rewardInterval (bit 8) is missing, mask is -8192 + 256 = -7936, and
            // only that parameter takes its default.
            val localConstructor = cachedConstructor
            val constructor: Constructor<GameWallConfig> = if (localConstructor == null) {
                // The parameter types must follow GameWallConfig's declared order, then the Int
                // mask and the marker type that together select Kotlin's default-argument
                // constructor. rewardInterval uses the boxed Integer because it is nullable.
                // Adding a property means extending the options, this list and the mask constant
                // together.
                val tempConstructor =
                    GameWallConfig::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        List::class.java,
                        List::class.java,
                        List::class.java,
                        Boolean::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Int::class.javaObjectType,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.cachedConstructor = tempConstructor
                tempConstructor
            } else {
                localConstructor
            }
            // The trailing null fills the marker slot, while mask tells the constructor which
            // arguments to replace with defaults.
            constructor.newInstance(enabled, showAdBanner, showAdLabel, offers, connectedApps,
                layoutSettings, rewardEnabled, rewardAmount, rewardInterval, impressionUrl,
                boardingIconsSession, boardingVideoUnitSession, showVideoGallery, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: GameWallConfig?) {
        if (value == null) {
            // Null is refused rather than written; to write null, wrap the adapter with nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            // Every property is written in the same order as options, and the nullable
            // rewardInterval and impressionUrl go through their nullable-typed adapters.
            writer.beginObject()
            writer.name("enabled")
            booleanAdapter.toJson(writer, value.enabled)
            writer.name("showAdBanner")
            booleanAdapter.toJson(writer, value.showAdBanner)
            writer.name("showAdLabel")
            booleanAdapter.toJson(writer, value.showAdLabel)
            writer.name("offers")
            offersAdapter.toJson(writer, value.offers)
            writer.name("connectedApps")
            connectedAppsAdapter.toJson(writer, value.connectedApps)
            writer.name("layoutSettings")
            layoutSettingsAdapter.toJson(writer, value.layoutSettings)
            writer.name("rewardEnabled")
            booleanAdapter.toJson(writer, value.rewardEnabled)
            writer.name("rewardAmount")
            intAdapter.toJson(writer, value.rewardAmount)
            writer.name("rewardInterval")
            integerAdapter.toJson(writer, value.rewardInterval)
            writer.name("impressionUrl")
            stringAdapter.toJson(writer, value.impressionUrl)
            writer.name("boardingIconsSession")
            intAdapter.toJson(writer, value.boardingIconsSession)
            writer.name("boardingVideoUnitSession")
            intAdapter.toJson(writer, value.boardingVideoUnitSession)
            writer.name("showVideoGallery")
            booleanAdapter.toJson(writer, value.showVideoGallery)
            writer.endObject()
        }
    }

    override fun toString(): String {
        // A capacity of 36 equals the length of the fixed label.
        return buildString(36) { append("GeneratedJsonAdapter(GameWallConfig)") }
    }
}
