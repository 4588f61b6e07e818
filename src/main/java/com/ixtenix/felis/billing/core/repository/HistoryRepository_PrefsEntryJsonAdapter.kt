/*
 * Converts a history entry to and from a JSON object with keys iap and p, passing each value to
 * the Moshi adapter for its type. Both fields are required and non-null, so reading fails with a
 * Moshi exception when either is null or absent, while unknown keys are skipped.
 */
package com.ixtenix.felis.billing.core.repository

import com.ixtenix.felis.billing.core.database.Purchase
import com.ixtenix.felis.billing.core.domain.InAppProductDetails
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HistoryRepository_PrefsEntryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HistoryRepository.PrefsEntry>() {

    /**
     * Position in this list gives the selectName result: 0 for iap, 1 for p.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("iap", "p")

    private val productAdapter: JsonAdapter<InAppProductDetails> =
            moshi.adapter(InAppProductDetails::class.java, emptySet(), "product")

    private val purchaseAdapter: JsonAdapter<Purchase> =
            moshi.adapter(Purchase::class.java, emptySet(), "purchase")

    override fun fromJson(reader: JsonReader): HistoryRepository.PrefsEntry? {
        var result: InAppProductDetails? = null
        var result1: Purchase? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key occurs twice, the later value replaces the earlier one.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    result = this.productAdapter.fromJson(reader) ?: throw Util.unexpectedNull("product", "iap", reader)

                }

                1 -> {
                    result1 = this.purchaseAdapter.fromJson(reader) ?: throw Util.unexpectedNull("purchase", "p", reader)

                }

            }
        }
        reader.endObject()
        // No defaults exist here, so the constructor is called directly with no mask or
        // reflection.
        return HistoryRepository.PrefsEntry(
                product = result ?: throw Util.missingProperty("product", "iap", reader),
                purchase = result1 ?: throw Util.missingProperty("purchase", "p", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: HistoryRepository.PrefsEntry?) {
        if (value == null) {
            // A null entry is rejected here; nullSafe() on this adapter is needed to write null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both keys are always written, in the order iap then p.
        writer.beginObject()
        writer.name("iap")
        this.productAdapter.toJson(writer, value.product)
        writer.name("p")
        this.purchaseAdapter.toJson(writer, value.purchase)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(50) {
            append("GeneratedJsonAdapter(")
            append("HistoryRepository.PrefsEntry")
            append(')')
        }
    }
}
