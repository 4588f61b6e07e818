/*
 * Describes one store item's loaded price data: id, formattedPrice and pending are required, while
 * the introductory prices, raw price, currency and subscribed flag may be null or absent.
 */
package com.ixtenix.engine.billing.message

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OnStoreDataLoadMessage(
    @Json(name = "id")
    val id: String,

    @Json(name = "formattedIntroductoryPrice")
    val formattedIntroductoryPrice: String?,

    @Json(name = "introductoryPrice")
    val introductoryPrice: Float?,

    @Json(name = "formattedPrice")
    val formattedPrice: String,

    @Json(name = "price")
    val price: Float?,

    @Json(name = "currencyId")
    val currencyId: String?,

    @Json(name = "subscribed")
    val subscribed: Boolean?,

    @Json(name = "pending")
    val pending: Boolean
)
