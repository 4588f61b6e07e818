package com.ixtenix.felis.billing.core.verification

import pi.p_2
import pi.s_2

/**
 * The adapter below reads and writes these exact keys. Several differ from the property names, so
 * renaming a property leaves the stored key unchanged.
 */
@s_2(generateAdapter = true)
data class VerificationBody(
    @p_2(name = "appId")
    val appId: String,
    @p_2(name = "pP")
    val promotionalPurchase: Boolean,
    @p_2(name = "timestamp")
    val timestamp: Long,
    @p_2(name = "id")
    val purchaseToken: String,
    @p_2(name = "productId")
    val productId: String,
    @p_2(name = "subscriptionId")
    val subscriptionId: String?,
    @p_2(name = "price")
    val price: String?,
    @p_2(name = "fP")
    val formattedPrice: String?,
    @p_2(name = "currency")
    val currency: String?,
    @p_2(name = "mCC")
    val marketplaceCountryCode: String?,
    @p_2(name = "pS")
    val purchaseState: String?,
    @p_2(name = "rFH")
    val restoredFromHistory: Boolean,
) {
    companion object
}
