package com.ixtenix.felis.core.config.dto

import pi.a0_2
import pi.e0_2
import pi.r_2
import pi.w_2
import qi.b_2

class PromoDataJsonAdapter(moshi: e0_2) : r_2<PromoData>() {
    /**
     * "gWC" is the only known key; any other is skipped.
     */
    private val options = w_2.a_2.a("gWC")

    private val gameWallConfigurationDataAdapter: r_2<GameWallConfigurationData> =
        moshi.c<GameWallConfigurationData>(
            GameWallConfigurationData::class.java,
            emptySet(),
            "gameWallConfigurationData"
        )

    override fun fromJson(reader: w_2): PromoData? {
        reader.c()

        var gameWallConfigurationData: GameWallConfigurationData? = null

        while (reader.k()) {
            when (reader.P(options)) {
                // Unknown name: skip it together with its value
                -1 -> {
                    reader.T()
                    reader.U()
                }

                // An explicit null for "gWC" fails at once.
                0 -> gameWallConfigurationData =
                    gameWallConfigurationDataAdapter.fromJson(reader) ?: throw b_2.l(
                        "gameWallConfigurationData",
                        "gWC",
                        reader
                    )
            }
        }

        reader.f()

        // Reached when "gWC" never appeared in the object.
        if (gameWallConfigurationData == null) {
            throw b_2.f("gameWallConfigurationData", "gWC", reader)
        }

        return PromoData(gameWallConfigurationData)
    }

    override fun toJson(writer: a0_2, value: PromoData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.c()
        writer.y("gWC")
        gameWallConfigurationDataAdapter.toJson(writer, value.gameWallConfigurationData)
        writer.g()
    }

    /**
     * Capacity 31 fits "GeneratedJsonAdapter(PromoData)": 21 + 9 + 1 characters.
     */
    override fun toString() = buildString(31) {
        append("GeneratedJsonAdapter(")
        append("PromoData")
        append(')')
    }
}
