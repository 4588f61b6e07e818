/*
 * Maps PurchasePriceImpl to a two-key JSON object, p for the price and cI for the currency id, and
 * back. Both fields are required: fromJson throws when either is null or absent, and toJson always
 * writes both.
 */
package com.ixtenix.felis.billing.core.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

internal class PurchasePriceImplJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PurchasePriceImpl>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "p",
        "cI",
    )

    /**
     * Primitive double adapter, since price is not nullable.
     */
    private val priceAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "price")

    private val currencyIdAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "currencyId")

    override fun toString(): String =
        "GeneratedJsonAdapter(PurchasePriceImpl)"

    override fun fromJson(reader: JsonReader): PurchasePriceImpl {
        var price: Double? = null
        var currencyId: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for either key is rejected at once.
                0 -> price = priceAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("price", "p", reader)

                1 -> currencyId = currencyIdAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("currencyId", "cI", reader)

                -1 -> {
                    // Unknown keys and their values are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A key never seen leaves its local null, which missingProperty reports; for example {"p":
        // 1.5} fails for cI.
        return PurchasePriceImpl(
            price = price
                ?: throw Util.missingProperty("price", "p", reader),
            currencyId = currencyId
                ?: throw Util.missingProperty("currencyId", "cI", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: PurchasePriceImpl?) {
        if (value_ == null) {
            // Null input is refused; wrap this adapter with nullSafe to allow it.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("p")
        priceAdapter.toJson(writer, value_.price)
        writer.name("cI")
        currencyIdAdapter.toJson(writer, value_.currencyId)
        writer.endObject()
    }
}
