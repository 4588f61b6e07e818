package com.ixtenix.felis.billing.core.verification

import pi.a0_2
import pi.e0_2
import pi.r_2
import pi.w_2
import qi.b_2

/**
 * Hand-maintained JSON adapter for VerificationBody. Keys, case numbers and write order must stay
 * in step with the annotations on VerificationBody.
 */
class VerificationBodyJsonAdapter(
    moshi: e0_2
) : r_2<VerificationBody>() {
    /**
     * A key's position in this list is its case number in fromJson: "appId" is 0 and "rFH" is 11.
     * Inserting or reordering keys shifts every branch.
     */
    private val options: w_2.a_2 = w_2.a_2.a(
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
     * One String adapter serves appId, id and productId. The name passed is only the first
     * property that uses it.
     */
    private val stringAdapter: r_2<String> = moshi.c(
        String::class.java,
        emptySet(),
        "appId"
    )
    /**
     * Shared by pP and rFH.
     */
    private val booleanAdapter: r_2<Boolean> = moshi.c(
        Boolean::class.javaPrimitiveType!!,
        emptySet(),
        "promotionalPurchase"
    )
    private val longAdapter: r_2<Long> = moshi.c(
        Long::class.javaPrimitiveType!!,
        emptySet(),
        "timestamp"
    )
    private val nullableStringAdapter: r_2<String?> = moshi.c(
        String::class.java,
        emptySet(),
        "subscriptionId"
    )

    override fun fromJson(reader: w_2): VerificationBody {
        reader.c()
        // Every field starts as null, so after the loop null means the key never appeared.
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
        while (reader.k()) {
            when (reader.P(this.options)) {
                -1 -> {
                    reader.T()
                    reader.U()
                }
                0 -> {
                    appId = this.stringAdapter.fromJson(reader)
                    // A required key present with a null value fails at once. A required key that
                    // is absent fails after the loop instead.
                    if (appId == null) {
                        // Each throw passes the Kotlin property name, then its JSON key, for
                        // example "purchaseToken" and "id".
                        throw b_2.l("appId", "appId", reader)
                    }
                }
                1 -> {
                    promotionalPurchase = this.booleanAdapter.fromJson(reader)
                    if (promotionalPurchase == null) {
                        throw b_2.l("promotionalPurchase", "pP", reader)
                    }
                }
                2 -> {
                    timestamp = this.longAdapter.fromJson(reader)
                    if (timestamp == null) {
                        throw b_2.l("timestamp", "timestamp", reader)
                    }
                }
                3 -> {
                    purchaseToken = this.stringAdapter.fromJson(reader)
                    if (purchaseToken == null) {
                        throw b_2.l("purchaseToken", "id", reader)
                    }
                }
                4 -> {
                    productId = this.stringAdapter.fromJson(reader)
                    if (productId == null) {
                        throw b_2.l("productId", "productId", reader)
                    }
                }
                // Optional strings accept null or absence and stay null.
                5 -> subscriptionId = this.nullableStringAdapter.fromJson(reader)
                6 -> price = this.nullableStringAdapter.fromJson(reader)
                7 -> formattedPrice = this.nullableStringAdapter.fromJson(reader)
                8 -> currency = this.nullableStringAdapter.fromJson(reader)
                9 -> marketplaceCountryCode = this.nullableStringAdapter.fromJson(reader)
                10 -> purchaseState = this.nullableStringAdapter.fromJson(reader)
                11 -> {
                    restoredFromHistory = this.booleanAdapter.fromJson(reader)
                    if (restoredFromHistory == null) {
                        throw b_2.l("restoredFromHistory", "rFH", reader)
                    }
                }
                else -> Unit
            }
        }
        reader.f()
        // Required fields are checked in declaration order, so only the first missing one is
        // reported.
        appId
            ?: throw b_2.f("appId", "appId", reader)
        promotionalPurchase
            ?: throw b_2.f("promotionalPurchase", "pP", reader)
        timestamp
            ?: throw b_2.f("timestamp", "timestamp", reader)
        purchaseToken
            ?: throw b_2.f("purchaseToken", "id", reader)
        productId
            ?: throw b_2.f("productId", "productId", reader)
        restoredFromHistory
            ?: throw b_2.f("restoredFromHistory", "rFH", reader)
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

    override fun toJson(writer: a0_2, value_: VerificationBody?) {
        // Null is rejected here rather than written.
        value_ ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        // Keys are written in the same order as the options list. Every key here must match one
        // read in fromJson, or that field is lost on a round trip.
        writer.c()
        writer.y("appId")
        stringAdapter.toJson(writer, value_.appId)
        writer.y("pP")
        booleanAdapter.toJson(writer, value_.promotionalPurchase)
        writer.y("timestamp")
        longAdapter.toJson(writer, value_.timestamp)
        writer.y("id")
        stringAdapter.toJson(writer, value_.purchaseToken)
        writer.y("productId")
        stringAdapter.toJson(writer, value_.productId)
        writer.y("subscriptionId")
        nullableStringAdapter.toJson(writer, value_.subscriptionId)
        writer.y("price")
        nullableStringAdapter.toJson(writer, value_.price)
        writer.y("fP")
        nullableStringAdapter.toJson(writer, value_.formattedPrice)
        writer.y("currency")
        nullableStringAdapter.toJson(writer, value_.currency)
        writer.y("mCC")
        nullableStringAdapter.toJson(writer, value_.marketplaceCountryCode)
        writer.y("pS")
        nullableStringAdapter.toJson(writer, value_.purchaseState)
        writer.y("rFH")
        booleanAdapter.toJson(writer, value_.restoredFromHistory)
        writer.g()
    }

    /**
     * Capacity 38 is the exact length of "GeneratedJsonAdapter(VerificationBody)": 20 + 1 + 16 +
     * 1.
     */
    override fun toString(): String = buildString(38) { append("GeneratedJsonAdapter(VerificationBody)") }
}
