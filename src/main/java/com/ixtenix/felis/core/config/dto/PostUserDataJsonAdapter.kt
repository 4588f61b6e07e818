/*
 * Reads and writes PostUserData under the keys "aGG", "cC", "fId" and "aAUGD". No property is
 * required, so fromJson has no missing-property checks: an absent or null key leaves that property
 * null, and unknown keys are skipped. toJson names all four keys in the same order every time.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

class PostUserDataJsonAdapter(moshi: Moshi) : JsonAdapter<PostUserData>() {
    /**
     * The indices 0 to 3 returned by selectName follow this order and must stay aligned with the
     * when branches.
     */
    private val options = JsonReader.Options.of("aGG", "cC", "fId", "aAUGD")

    /**
     * The boxed Integer class keeps the adapter nullable, so a JSON null yields null instead of
     * failing as a primitive int would.
     */
    private val ageGateGenderAdapter = moshi.adapter<Int?>(
        Integer::class.java,
        emptySet(),
        "ageGateGender"
    )

    // Shared by both string properties
    private val stringAdapter = moshi.adapter<String?>(
        String::class.java,
        emptySet(),
        "userChosenCountryCode"
    )

    private val antiAddictionUserGridDataAdapter = moshi.adapter<PostAntiAddictionData?>(
        PostAntiAddictionData::class.java,
        emptySet(),
        "antiAddictionUserGridData"
    )

    /**
     * Returns a non-null value even though the interface allows null; a JSON null in place of the
     * object fails at beginObject.
     */
    override fun fromJson(reader: JsonReader): PostUserData {
        reader.beginObject()
        var ageGateGender: Int? = null
        var userChosenCountryCode: String? = null
        var puaFirebaseTrackingId: String? = null
        var antiAddictionUserGridData: PostAntiAddictionData? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Unknown name: skip it together with its value
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> ageGateGender = ageGateGenderAdapter.fromJson(reader)
                1 -> userChosenCountryCode = stringAdapter.fromJson(reader)
                2 -> puaFirebaseTrackingId = stringAdapter.fromJson(reader)
                3 -> antiAddictionUserGridData = antiAddictionUserGridDataAdapter.fromJson(reader)
            }
        }

        reader.endObject()

        return PostUserData(
            ageGateGender,
            userChosenCountryCode,
            puaFirebaseTrackingId,
            antiAddictionUserGridData
        )
    }

    override fun toJson(writer: JsonWriter, value: PostUserData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Null properties are still passed to their adapters; whether the key appears in the
        // output depends on the writer's serializeNulls setting.
        writer.name("aGG")
        ageGateGenderAdapter.toJson(writer, value.ageGateGender)

        writer.name("cC")
        stringAdapter.toJson(writer, value.userChosenCountryCode)

        writer.name("fId")
        stringAdapter.toJson(writer, value.puaFirebaseTrackingId)

        writer.name("aAUGD")
        antiAddictionUserGridDataAdapter.toJson(writer, value.antiAddictionUserGridData)
        writer.endObject()
    }

    /**
     * The capacity 34 is the exact length of "GeneratedJsonAdapter(" (21) plus "PostUserData" (12)
     * plus ")" (1).
     */
    override fun toString() = buildString(34) {
        append("GeneratedJsonAdapter(")
        append("PostUserData")
        append(')')
    }
}
