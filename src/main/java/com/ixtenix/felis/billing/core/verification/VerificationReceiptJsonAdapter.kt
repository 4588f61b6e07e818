/*
 * Maps VerificationReceipt to and from JSON with no required fields. An empty object reads as a
 * receipt with both values null, and unknown names are skipped.
 */
package com.ixtenix.felis.billing.core.verification

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi

class VerificationReceiptJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VerificationReceipt>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "currency", "price"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "currency"
    )

    /**
     * javaObjectType asks Moshi for the boxed Double, so the price can carry a JSON null, unlike a
     * primitive lookup.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(
        Double::class.javaObjectType, emptySet(), "price"
    )

    override fun fromJson(reader: JsonReader): VerificationReceipt {
        var currency: String? = null
        var price: Double? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Values are stored without checks. A key repeated in the input keeps its last
                // value, so two price entries, 1.0 then 2.0, give 2.0.
                0 -> currency = stringAdapter.fromJson(reader)
                1 -> price = doubleAdapter.fromJson(reader)
                -1 -> reader.also { it.skipName() }.also { it.skipValue() }
            }
        }
        reader.endObject()

        return VerificationReceipt(
            currency = currency,
            price = price
        )
    }

    override fun toJson(writer: JsonWriter, value: VerificationReceipt?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both keys are written even when null. Whether a null is actually emitted follows the
        // writer's serializeNulls setting.
        writer.beginObject()
        writer.name("currency")
        stringAdapter.toJson(writer, value.currency)
        writer.name("price")
        doubleAdapter.toJson(writer, value.price)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(VerificationReceipt)"
}
