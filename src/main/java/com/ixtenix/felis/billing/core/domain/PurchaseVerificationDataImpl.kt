/*
 * Moshi-serialized purchase check result stored under keys iV and pP; pP may be absent and then
 * defaults to null.
 */
package com.ixtenix.felis.billing.core.domain

import com.ixtenix.felis.billing.api.Purchase
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PurchaseVerificationDataImpl(
    @Json(name = "iV")
    override val isValid: Boolean,
    @Json(name = "pP")
    override val purchasePrice: PurchasePriceImpl? = null,
) : Purchase.PurchaseVerificationData
