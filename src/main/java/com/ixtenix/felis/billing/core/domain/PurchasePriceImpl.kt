/*
 * Pairs a numeric purchase price with its currency id, stored in JSON under the short keys p and
 * cI.
 */
package com.ixtenix.felis.billing.core.domain

import com.ixtenix.felis.billing.api.Purchase
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PurchasePriceImpl(
    @Json(name = "p") override val price: Double,
    @Json(name = "cI") override val currencyId: String,
) : Purchase.PurchaseVerificationData.PurchasePrice
