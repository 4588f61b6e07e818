/*
 * Reads and writes VerificationPurchaseInfo as a JSON object whose two numeric fields must both be
 * present and non-null. A single double adapter from Moshi serves both fields. Reading collects
 * each value into a nullable local and skips unknown names. It checks for missing fields only
 * after endObject.
 */
package com.ixtenix.felis.billing.core.verification

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class VerificationPurchaseInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VerificationPurchaseInfo>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "mSIRA", "mSIAAs"
    )

    /**
     * Shared by both fields even though the lookup names only the first; both fields have the same
     * type.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(
        Double::class.java, emptySet(), "moneySpentInRequestedApp"
    )

    override fun fromJson(reader: JsonReader): VerificationPurchaseInfo {
        var moneySpentInRequestedApp: Double? = null
        var moneySpentInAllApps: Double? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If the adapter yields null, unexpectedNull is thrown instead of storing it, so
                // null never reaches the missing checks below.
                0 -> moneySpentInRequestedApp = doubleAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "moneySpentInRequestedApp", "mSIRA", reader
                )
                1 -> moneySpentInAllApps = doubleAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "moneySpentInAllApps", "mSIAAs", reader
                )
                -1 -> reader.also { it.skipName() }.also { it.skipValue() }
            }
        }
        reader.endObject()

        // Worked case: {"mSIRA": 2.5} sets only the first local, so the second elvis throws
        // missingProperty for mSIAAs. Fields are checked in declaration order, so when both are
        // absent the error names mSIRA.
        return VerificationPurchaseInfo(
            moneySpentInRequestedApp = moneySpentInRequestedApp ?: throw missingProperty(
                "moneySpentInRequestedApp", "mSIRA", reader
            ),
            moneySpentInAllApps = moneySpentInAllApps ?: throw missingProperty(
                "moneySpentInAllApps", "mSIAAs", reader
            )
        )
    }

    /**
     * Always writes both keys in the order mSIRA then mSIAAs. A null value is rejected, so callers
     * writing nullable values must wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: VerificationPurchaseInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mSIRA")
        doubleAdapter.toJson(writer, value.moneySpentInRequestedApp)
        writer.name("mSIAAs")
        doubleAdapter.toJson(writer, value.moneySpentInAllApps)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(VerificationPurchaseInfo)"
}
