package com.a11.compliance.core.data.internal.persistence.model

import pi.a0_2
import pi.e0_2
import pi.r_2
import pi.w_2
import qi.b_2

internal class PreferenceCollectorConfigJsonAdapter(moshi: e0_2) :
    r_2<PreferenceCollectorConfig>() {
    /**
     * Positions in this list are the branch numbers in fromJson, so reordering the names means
     * renumbering the when cases.
     */
    private val options: w_2.a_2 = w_2.a_2.a("screenId", "background")

    private val stringAdapter: r_2<String> =
        moshi.c(String::class.java, emptySet(), "screenId")

    override fun fromJson(reader: w_2): PreferenceCollectorConfig {
        var screenId: String? = null
        var background: String? = null
        reader.c()
        while (reader.k()) {
            when (reader.P(options)) {
                -1 -> {
                    reader.T()
                    reader.U()
                }

                // An explicit null value fails here, while a key that never appears fails after
                // the loop.
                0 -> screenId = stringAdapter.fromJson(reader) ?: throw b_2.l(
                    "screenId", "screenId", reader
                )

                1 -> background = stringAdapter.fromJson(reader) ?: throw b_2.l(
                    "background", "background", reader
                )
            }
        }
        reader.f()
        // Both properties are required; no object is built with either one absent.
        return PreferenceCollectorConfig(
            screenId = screenId ?: throw b_2.f("screenId", "screenId", reader),
            background = background ?: throw b_2.f("background", "background", reader)
        )
    }

    override fun toJson(writer: a0_2, value: PreferenceCollectorConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.c()
        writer.y("screenId")
        stringAdapter.toJson(writer, value.screenId)
        writer.y("background")
        stringAdapter.toJson(writer, value.background)
        writer.g()
    }

    override fun toString(): String {
        // The capacity 47 is the exact length of the appended text.
        return buildString(47) { append("GeneratedJsonAdapter(PreferenceCollectorConfig)") }
    }
}
