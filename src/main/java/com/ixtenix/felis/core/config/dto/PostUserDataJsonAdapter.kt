package com.ixtenix.felis.core.config.dto

import pi.a0_2
import pi.e0_2
import pi.r_2
import pi.w_2

class PostUserDataJsonAdapter(moshi: e0_2) : r_2<PostUserData>() {
    /**
     * Keep this order in step with branches 0 to 3 in fromJson.
     */
    private val options = w_2.a_2.a("aGG", "cC", "fId", "aAUGD")

    /**
     * Boxed Integer type, since the property is a nullable Int.
     */
    private val ageGateGenderAdapter = moshi.c<Int?>(
        Integer::class.java,
        emptySet(),
        "ageGateGender"
    )

    // Shared by both string properties
    private val stringAdapter = moshi.c<String?>(
        String::class.java,
        emptySet(),
        "userChosenCountryCode"
    )

    private val antiAddictionUserGridDataAdapter = moshi.c<PostAntiAddictionData?>(
        PostAntiAddictionData::class.java,
        emptySet(),
        "antiAddictionUserGridData"
    )

    /**
     * Never fails on missing or null keys; each of those properties stays null.
     */
    override fun fromJson(reader: w_2): PostUserData {
        reader.c()
        var ageGateGender: Int? = null
        var userChosenCountryCode: String? = null
        var puaFirebaseTrackingId: String? = null
        var antiAddictionUserGridData: PostAntiAddictionData? = null
        while (reader.k()) {
            when (reader.P(options)) {
                // Unknown name: skip it together with its value
                -1 -> {
                    reader.T()
                    reader.U()
                }

                0 -> ageGateGender = ageGateGenderAdapter.fromJson(reader)
                1 -> userChosenCountryCode = stringAdapter.fromJson(reader)
                2 -> puaFirebaseTrackingId = stringAdapter.fromJson(reader)
                3 -> antiAddictionUserGridData = antiAddictionUserGridDataAdapter.fromJson(reader)
            }
        }

        reader.f()

        return PostUserData(
            ageGateGender,
            userChosenCountryCode,
            puaFirebaseTrackingId,
            antiAddictionUserGridData
        )
    }

    override fun toJson(writer: a0_2, value: PostUserData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All four keys are always written, whether or not their values are null.
        writer.c()
        writer.y("aGG")
        ageGateGenderAdapter.toJson(writer, value.ageGateGender)

        writer.y("cC")
        stringAdapter.toJson(writer, value.userChosenCountryCode)

        writer.y("fId")
        stringAdapter.toJson(writer, value.puaFirebaseTrackingId)

        writer.y("aAUGD")
        antiAddictionUserGridDataAdapter.toJson(writer, value.antiAddictionUserGridData)
        writer.g()
    }

    /**
     * Capacity 34 fits "GeneratedJsonAdapter(PostUserData)": 21 + 12 + 1 characters.
     */
    override fun toString() = buildString(34) {
        append("GeneratedJsonAdapter(")
        append("PostUserData")
        append(')')
    }
}
