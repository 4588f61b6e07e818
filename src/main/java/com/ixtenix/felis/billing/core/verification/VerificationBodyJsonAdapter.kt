/*
 * Converts VerificationBody to and from JSON for Moshi. Reading walks the object once, matches
 * each name to an index in a fixed option table, and keeps each field in a nullable local. After
 * the object ends, it checks that the six required fields were seen and then builds the body.
 * Writing emits the keys in the same order as the option table. Both directions must use the same
 * key strings as the @Json annotations.
 */
package com.ixtenix.felis.billing.core.verification

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VerificationBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VerificationBody>() {
    /**
     * selectName returns a name's position in this list, and the when branches in fromJson depend
     * on that order; inserting a key before "price" would send price into the wrong branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "appId",
        "pP",
        "timestamp",
        "id",
        "productId",
        "subscriptionId",
        "price",
        "fP",
        "currency",
        "mCC",
        "pS",
        "rFH"
    )
    /**
     * Shared by appId, purchaseToken and productId, even though it is created under the name
     * appId.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "appId"
    )
    /**
     * Shared by promotionalPurchase and restoredFromHistory.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType!!,
        emptySet(),
        "promotionalPurchase"
    )
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType!!,
        emptySet(),
        "timestamp"
    )
    /**
     * Used for the six optional fields, which may be absent or null without failing the parse.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "subscriptionId"
    )

    override fun fromJson(reader: JsonReader): VerificationBody {
        reader.beginObject()
        // Every local starts as null, so after the loop a null required field means its key never
        // appeared.
        var appId: String? = null
        var promotionalPurchase: Boolean? = null
        var timestamp: Long? = null
        var purchaseToken: String? = null
        var productId: String? = null
        var subscriptionId: String? = null
        var price: String? = null
        var formattedPrice: String? = null
        var currency: String? = null
        var marketplaceCountryCode: String? = null
        var purchaseState: String? = null
        var restoredFromHistory: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    appId = this.stringAdapter.fromJson(reader)
                    // A required key given an explicit JSON null fails here with unexpectedNull,
                    // which is a different error from the missing-key one raised after the loop.
                    if (appId == null) {
                        throw Util.unexpectedNull("appId", "appId", reader)
                    }
                }
                1 -> {
                    promotionalPurchase = this.booleanAdapter.fromJson(reader)
                    if (promotionalPurchase == null) {
                        throw Util.unexpectedNull("promotionalPurchase", "pP", reader)
                    }
                }
                2 -> {
                    timestamp = this.longAdapter.fromJson(reader)
                    if (timestamp == null) {
                        throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    }
                }
                3 -> {
                    purchaseToken = this.stringAdapter.fromJson(reader)
                    if (purchaseToken == null) {
                        throw Util.unexpectedNull("purchaseToken", "id", reader)
                    }
                }
                4 -> {
                    productId = this.stringAdapter.fromJson(reader)
                    if (productId == null) {
                        throw Util.unexpectedNull("productId", "productId", reader)
                    }
                }
                // Optional fields stay null when absent; if a key repeats, the later value
                // overwrites the earlier one.
                5 -> subscriptionId = this.nullableStringAdapter.fromJson(reader)
                6 -> price = this.nullableStringAdapter.fromJson(reader)
                7 -> formattedPrice = this.nullableStringAdapter.fromJson(reader)
                8 -> currency = this.nullableStringAdapter.fromJson(reader)
                9 -> marketplaceCountryCode = this.nullableStringAdapter.fromJson(reader)
                10 -> purchaseState = this.nullableStringAdapter.fromJson(reader)
                11 -> {
                    restoredFromHistory = this.booleanAdapter.fromJson(reader)
                    if (restoredFromHistory == null) {
                        throw Util.unexpectedNull("restoredFromHistory", "rFH", reader)
                    }
                }
                else -> Unit
            }
        }
        reader.endObject()
        // These checks run in this order after endObject, so {"appId":"a"} fails on
        // promotionalPurchase. Passing them also smart-casts each local to non-null for the
        // constructor call below.
        appId
            ?: throw Util.missingProperty("appId", "appId", reader)
        promotionalPurchase
            ?: throw Util.missingProperty("promotionalPurchase", "pP", reader)
        timestamp
            ?: throw Util.missingProperty("timestamp", "timestamp", reader)
        purchaseToken
            ?: throw Util.missingProperty("purchaseToken", "id", reader)
        productId
            ?: throw Util.missingProperty("productId", "productId", reader)
        restoredFromHistory
            ?: throw Util.missingProperty("restoredFromHistory", "rFH", reader)
        return VerificationBody(
            appId = appId,
            promotionalPurchase = promotionalPurchase,
            timestamp = timestamp,
            purchaseToken = purchaseToken,
            productId = productId,
            subscriptionId = subscriptionId,
            price = price,
            formattedPrice = formattedPrice,
            currency = currency,
            marketplaceCountryCode = marketplaceCountryCode,
            purchaseState = purchaseState,
            restoredFromHistory = restoredFromHistory,
        )
    }

    override fun toJson(writer: JsonWriter, value_: VerificationBody?) {
        value_ ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        // Whether a null optional field shows up as an explicit null or is dropped depends on the
        // writer's serializeNulls setting.
        writer.beginObject()
        writer.name("appId")
        stringAdapter.toJson(writer, value_.appId)
        writer.name("pP")
        booleanAdapter.toJson(writer, value_.promotionalPurchase)
        writer.name("timestamp")
        longAdapter.toJson(writer, value_.timestamp)
        writer.name("id")
        stringAdapter.toJson(writer, value_.purchaseToken)
        writer.name("productId")
        stringAdapter.toJson(writer, value_.productId)
        writer.name("subscriptionId")
        nullableStringAdapter.toJson(writer, value_.subscriptionId)
        writer.name("price")
        nullableStringAdapter.toJson(writer, value_.price)
        writer.name("fP")
        nullableStringAdapter.toJson(writer, value_.formattedPrice)
        writer.name("currency")
        nullableStringAdapter.toJson(writer, value_.currency)
        writer.name("mCC")
        nullableStringAdapter.toJson(writer, value_.marketplaceCountryCode)
        writer.name("pS")
        nullableStringAdapter.toJson(writer, value_.purchaseState)
        writer.name("rFH")
        booleanAdapter.toJson(writer, value_.restoredFromHistory)
        writer.endObject()
    }

    /**
     * The capacity of 38 is exactly the length of the returned text, so the builder never has to
     * grow.
     */
    override fun toString(): String = buildString(38) { append("GeneratedJsonAdapter(VerificationBody)") }
}
