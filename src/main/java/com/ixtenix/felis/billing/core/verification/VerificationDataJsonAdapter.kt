/*
 * Converts VerificationData to and from a JSON object with keys pI and r. Each value goes to the
 * adapter the given Moshi instance returns for its type. Reading walks the object's names once and
 * keeps the last value seen for each key. It checks that pI was present only after endObject.
 */
package com.ixtenix.felis.billing.core.verification

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class VerificationDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VerificationData>() {

    /**
     * selectName yields 0 for pI, 1 for r and -1 for any other name, and the when below relies on
     * these indexes.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("pI", "r")

    private val purchaseInfoAdapter: JsonAdapter<VerificationPurchaseInfo> = moshi
        .adapter(VerificationPurchaseInfo::class.java, emptySet(), "purchaseInfo")

    private val receiptAdapter: JsonAdapter<VerificationReceipt?> = moshi.adapter(
        VerificationReceipt::class.java, emptySet(), "receipt"
    )

    override fun fromJson(reader: JsonReader): VerificationData {
        var purchaseInfo: VerificationPurchaseInfo? = null
        var receipt: VerificationReceipt? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If the adapter yields null for a present pI, reading fails at once with
                // unexpectedNull. If pI is absent, it fails after the loop with missingProperty,
                // so the two cases give different messages.
                0 -> purchaseInfo = purchaseInfoAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "purchaseInfo", "pI", reader
                )
                // Whatever the adapter returns is kept unchecked, and an absent r also leaves
                // receipt null.
                1 -> receipt = receiptAdapter.fromJson(reader)
                -1 -> reader.also { it.skipName() }.also { it.skipValue() }
            }
        }
        reader.endObject()

        return VerificationData(
            purchaseInfo = purchaseInfo ?: throw missingProperty(
                "purchaseInfo", "pI", reader
            ),
            receipt = receipt
        )
    }

    /**
     * A null value is rejected, so callers writing nullable values must wrap this adapter with
     * nullSafe(). Both keys are always named, including r when receipt is null.
     */
    override fun toJson(writer: JsonWriter, value: VerificationData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pI")
        purchaseInfoAdapter.toJson(writer, value.purchaseInfo)
        writer.name("r")
        receiptAdapter.toJson(writer, value.receipt)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(VerificationData)"
}
