/*
 * Reports a finished purchase: id and transactionId are required, while price and currencyId may
 * be null or absent.
 */
package com.ixtenix.engine.billing.message

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OnBuyCompleteMessage(
    @Json(name = "id")
    val id: String,

    @Json(name = "transactionId")
    val transactionId: String,

    @Json(name = "price")
    val price: Float?,

    @Json(name = "currencyId")
    val currencyId: String?
)
