/*
 * Converts GameWallConfigurationData to and from a JSON object keyed by short codes such as "gWE"
 * and "oCPS", with each value handled by an adapter taken from the given Moshi instance. fromJson
 * accepts keys in any order and holds each value in a local variable. Once the object ends, it
 * calls either the plain constructor or a cached reflective constructor that fills in defaults for
 * the two session counts when their keys were absent. toJson writes the properties back in a fixed
 * order, and properties that share a type also share one adapter.
 */
package com.ixtenix.felis.core.config.dto

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class GameWallConfigurationDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<GameWallConfigurationData>() {
     /**
      * The order of the keys fixes the index that selectName returns, so it must match the when
      * branches in fromJson: "gWE" is 0 and "vGIE" is 12.
      */
     private val options: JsonReader.Options = JsonReader.Options.of("gWE",
            "sAb", "sAL", "o", "a", "l", "rE", "rA", "rIH", "imsU", "oCPS", "oVUS", "vGIE")
     private val enabledAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "enabled")
     /**
      * This nullable Boolean adapter serves "sAb", "sAL", "rE" and "vGIE", so a JSON null for any
      * of them is kept as null.
      */
     private val showAdBannerAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "showAdBanner")
     private val offersAdapter: JsonAdapter<List<GameWallOfferData>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, GameWallOfferData::class.java),
            emptySet(), "offers")
     private val connectedAppsAdapter: JsonAdapter<List<GameWallConnectedAppData>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            GameWallConnectedAppData::class.java), emptySet(), "connectedApps")
     private val layoutSettingsAdapter: JsonAdapter<List<LayoutConfiguration>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            LayoutConfiguration::class.java), emptySet(), "layoutSettings")
     private val rewardAmountAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "rewardAmount")
     private val impressionUrlAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "impressionUrl")
     /**
      * This adapter is shared by "oCPS" and "oVUS", whose properties are non-null Ints, so
      * fromJson rejects a null result for either key.
      */
     private val boardingIconsSessionAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.java, emptySet(), "boardingIconsSession")
     @Volatile
    private var constructorRef: Constructor<GameWallConfigurationData>? = null

    public override fun toString(): String = buildString(47) {
            append("GeneratedJsonAdapter(GameWallConfigurationData)") }

    public override fun fromJson(reader: JsonReader): GameWallConfigurationData {
        reader.beginObject()
        var enabled: Boolean? = null
        var showAdBanner: Boolean? = null
        var showAdLabel: Boolean? = null
        var offers: List<GameWallOfferData>? = null
        var connectedApps: List<GameWallConnectedAppData>? = null
        var layoutSettings: List<LayoutConfiguration>? = null
        var rewardEnabled: Boolean? = null
        var rewardAmount: Int? = null
        var rewardInterval: Int? = null
        var impressionUrl: String? = null
        // The two session counts start at 0 only so the locals are definitely assigned. If their
        // keys are absent, their mask bits stay set and the reflective constructor is asked to use
        // the defaults instead.
        var boardingIconsSession: Int = 0
        var boardingVideoUnitSession: Int = 0
        var showVideoGallery: Boolean? = null
        // Cleared bits mark properties that were read, the rest take constructor defaults
        var mask0: Int = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // "gWE" is required: a JSON null throws here, and a missing key throws
                // missingProperty when the object is built.
                0 ->
                    enabled = enabledAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled",
                            "gWE", reader)
                1 -> showAdBanner = showAdBannerAdapter.fromJson(reader)
                2 -> showAdLabel = showAdBannerAdapter.fromJson(reader)
                3 -> offers = offersAdapter.fromJson(reader)
                4 -> connectedApps = connectedAppsAdapter.fromJson(reader)
                5 -> layoutSettings = layoutSettingsAdapter.fromJson(reader)
                6 -> rewardEnabled = showAdBannerAdapter.fromJson(reader)
                7 -> rewardAmount = rewardAmountAdapter.fromJson(reader)
                8 -> rewardInterval = rewardAmountAdapter.fromJson(reader)
                9 -> impressionUrl = impressionUrlAdapter.fromJson(reader)
                10 -> {
                    boardingIconsSession = boardingIconsSessionAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("boardingIconsSession", "oCPS", reader)
                    // This clears bit 10 (0x400), which matches boardingIconsSession's position
                    // among the constructor parameters.
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    boardingVideoUnitSession = boardingIconsSessionAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("boardingVideoUnitSession", "oVUS", reader)
                    // This clears bit 11 (0x800) for boardingVideoUnitSession.
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> showVideoGallery = showAdBannerAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // -3073 is -1 with bits 10 and 11 cleared, so both session keys were read and the plain
        // constructor is enough. If only "oCPS" is present, the mask is -1 and 0xfffffbff = -1025,
        // so the reflective path runs and boardingVideoUnitSession gets its default.
        return if (mask0 == -3073) {
            GameWallConfigurationData(
                enabled = enabled ?: throw Util.missingProperty("enabled", "gWE", reader),
                showAdBanner = showAdBanner,
                showAdLabel = showAdLabel,
                offers = offers,
                connectedApps = connectedApps,
                layoutSettings = layoutSettings,
                rewardEnabled = rewardEnabled,
                rewardAmount = rewardAmount,
                rewardInterval = rewardInterval,
                impressionUrl = impressionUrl,
                boardingIconsSession = boardingIconsSession,
                boardingVideoUnitSession = boardingVideoUnitSession,
                showVideoGallery = showVideoGallery
            )
        } else {
            // The argument types list the thirteen properties, then the Int mask and the marker
            // type. enabled and the two session counts use primitive classes, and every class must
            // match exactly or getDeclaredConstructor throws.
            val localConstructor: Constructor<GameWallConfigurationData> = this.constructorRef ?:
                GameWallConfigurationData::class.java.getDeclaredConstructor(Boolean::class.java,
                        Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                        java.util.List::class.java, java.util.List::class.java,
                        java.util.List::class.java, Boolean::class.javaObjectType,
                        Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
                        Int::class.java, Int::class.java, Boolean::class.javaObjectType,
                        Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it
                        }
            // enabled is checked before the reflective call, so a missing "gWE" throws the same
            // error on both paths. The trailing null fills the marker parameter.
            localConstructor.newInstance(enabled ?: throw Util.missingProperty("enabled", "gWE", reader),
                    showAdBanner, showAdLabel, offers, connectedApps, layoutSettings, rewardEnabled,
                    rewardAmount, rewardInterval, impressionUrl, boardingIconsSession,
                    boardingVideoUnitSession, showVideoGallery, mask0, null)
        }
    }

    public override fun toJson(writer: JsonWriter, value_: GameWallConfigurationData?) {
        // A null value is rejected rather than written; wrap the adapter with nullSafe() to write
        // null.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // Each property is passed to its adapter under the same code that fromJson reads, so this
        // adapter can read its own output back.
        writer.beginObject()
        writer.name("gWE")
        enabledAdapter.toJson(writer, value_.enabled)
        writer.name("sAb")
        showAdBannerAdapter.toJson(writer, value_.showAdBanner)
        writer.name("sAL")
        showAdBannerAdapter.toJson(writer, value_.showAdLabel)
        writer.name("o")
        offersAdapter.toJson(writer, value_.offers)
        writer.name("a")
        connectedAppsAdapter.toJson(writer, value_.connectedApps)
        writer.name("l")
        layoutSettingsAdapter.toJson(writer, value_.layoutSettings)
        writer.name("rE")
        showAdBannerAdapter.toJson(writer, value_.rewardEnabled)
        writer.name("rA")
        rewardAmountAdapter.toJson(writer, value_.rewardAmount)
        writer.name("rIH")
        rewardAmountAdapter.toJson(writer, value_.rewardInterval)
        writer.name("imsU")
        impressionUrlAdapter.toJson(writer, value_.impressionUrl)
        writer.name("oCPS")
        boardingIconsSessionAdapter.toJson(writer, value_.boardingIconsSession)
        writer.name("oVUS")
        boardingIconsSessionAdapter.toJson(writer, value_.boardingVideoUnitSession)
        writer.name("vGIE")
        showAdBannerAdapter.toJson(writer, value_.showVideoGallery)
        writer.endObject()
    }
}
