/*
 * A receipt whose currency string and price may each be absent or null.
 */
package com.ixtenix.felis.billing.core.verification

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VerificationReceipt(
    @Json(name = "currency")
    val currency: String?,
    @Json(name = "price")
    val price: Double?
)
