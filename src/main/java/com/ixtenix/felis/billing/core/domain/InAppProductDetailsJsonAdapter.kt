/*
 * Reads and writes InAppProductDetails as a JSON object keyed by the property names. fromJson
 * gathers each recognized key into a local, skips the rest, and builds the object after the
 * closing brace, throwing when id, type or formattedPrice is null or missing; the other four
 * fields may be absent or null. toJson writes all seven keys. Four adapters serve seven fields,
 * each shared by fields of the same type and nullability.
 */
package com.ixtenix.felis.billing.core.domain

import com.ixtenix.felis.billing.api.InAppProduct
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

internal class InAppProductDetailsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InAppProductDetails>() {

    /**
     * A key's index here is what selectName returns and what the when in fromJson branches on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "type",
        "formattedPrice",
        "price",
        "formattedIntroductoryPrice",
        "introductoryPrice",
        "currencyId"
    )

    /**
     * Non-null string adapter, used for both id and formattedPrice.
     */
    private val idAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val typeAdapter: JsonAdapter<InAppProduct.InAppProductType> =
        moshi.adapter(InAppProduct.InAppProductType::class.java, emptySet(), "type")

    /**
     * Boxed Double so null is allowed; shared by price and introductoryPrice.
     */
    private val priceAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "price")

    /**
     * Nullable string adapter, shared by formattedIntroductoryPrice and currencyId.
     */
    private val formattedIntroductoryPriceAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "formattedIntroductoryPrice")

    override fun toString(): String =
        "GeneratedJsonAdapter(InAppProductDetails)"

    override fun fromJson(reader: JsonReader): InAppProductDetails {
        var productId: String? = null
        var productType: InAppProduct.InAppProductType? = null
        var formattedPrice: String? = null
        var price: Double? = null
        var formattedIntroductoryPrice: String? = null
        var introductoryPrice: Double? = null
        var currencyId: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> productId = idAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)

                1 -> productType = typeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)

                2 -> formattedPrice = idAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("formattedPrice", "formattedPrice", reader)

                // No null check: a price of null in the input leaves price null, as does an absent
                // key.
                3 -> price = priceAdapter.fromJson(reader)
                4 -> formattedIntroductoryPrice = formattedIntroductoryPriceAdapter.fromJson(reader)
                5 -> introductoryPrice = priceAdapter.fromJson(reader)
                6 -> currencyId = formattedIntroductoryPriceAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A required field still null at this point was absent, so missingProperty reports it,
        // unlike the unexpectedNull thrown for an explicit null.
        return InAppProductDetails(
            id = productId
                ?: throw Util.missingProperty("id", "id", reader),
            type = productType
                ?: throw Util.missingProperty("type", "type", reader),
            formattedPrice = formattedPrice
                ?: throw Util.missingProperty("formattedPrice", "formattedPrice", reader),
            price = price,
            formattedIntroductoryPrice = formattedIntroductoryPrice,
            introductoryPrice = introductoryPrice,
            currencyId = currencyId,
        )
    }

    override fun toJson(writer: JsonWriter, value_: InAppProductDetails?) {
        if (value_ == null) {
            // A null value is refused; callers that need nulls wrap this adapter with nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value_.id)
        writer.name("type")
        typeAdapter.toJson(writer, value_.type)
        writer.name("formattedPrice")
        idAdapter.toJson(writer, value_.formattedPrice)
        writer.name("price")
        priceAdapter.toJson(writer, value_.price)
        writer.name("formattedIntroductoryPrice")
        formattedIntroductoryPriceAdapter.toJson(writer, value_.formattedIntroductoryPrice)
        writer.name("introductoryPrice")
        priceAdapter.toJson(writer, value_.introductoryPrice)
        writer.name("currencyId")
        formattedIntroductoryPriceAdapter.toJson(writer, value_.currencyId)
        writer.endObject()
    }
}
