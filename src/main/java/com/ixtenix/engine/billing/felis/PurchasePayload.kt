/*
 * Pairs a type id with a config string, read from JSON keys "t" and "c".
 */
package com.ixtenix.engine.billing.felis

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PurchasePayload(
    @Json(name = "t")
    val typeId: String,

    @Json(name = "c")
    val configJson: String
)
