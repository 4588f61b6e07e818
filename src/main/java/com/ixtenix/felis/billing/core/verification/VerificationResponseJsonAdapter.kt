/*
 * Reads and writes VerificationResponse, the outermost of these JSON objects. Nested rVD content
 * goes to whatever adapter Moshi supplies for VerificationData, whose fields hold purchase info
 * and a receipt. Only responseCode is required, so a response without rVD still parses.
 */
package com.ixtenix.felis.billing.core.verification

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class VerificationResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VerificationResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "responseCode", "rVD"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java, emptySet(), "responseCode"
    )

    private val verificationDataAdapter: JsonAdapter<VerificationData> = moshi.adapter(
        VerificationData::class.java, emptySet(), "verificationData"
    )

    override fun fromJson(reader: JsonReader): VerificationResponse {
        var responseCode: Int? = null
        var verificationData: VerificationData? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // responseCode is an Int, so a null value or a missing key both end in an
                // exception rather than a default such as 0.
                0 -> responseCode = intAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "responseCode", "responseCode", reader
                )
                1 -> verificationData = verificationDataAdapter.fromJson(reader)
                -1 -> reader.also { it.skipName() }.also { it.skipValue() }
            }
        }
        reader.endObject()

        // Trace: {"responseCode": 0, "x": 1} skips x, leaves verificationData null and yields
        // VerificationResponse(0, null). An empty object {} throws missingProperty.
        return VerificationResponse(
            responseCode = responseCode ?: throw missingProperty(
                "responseCode", "responseCode", reader
            ),
            verificationData = verificationData
        )
    }

    /**
     * Rejects a null response outright. rVD is always named, so a null verificationData reaches
     * the writer as a null value.
     */
    override fun toJson(writer: JsonWriter, value: VerificationResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("responseCode")
        intAdapter.toJson(writer, value.responseCode)
        writer.name("rVD")
        verificationDataAdapter.toJson(writer, value.verificationData)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(VerificationResponse)"
}
