/*
 * Holds a store product's id, type and its display and numeric prices for JSON through Moshi, with
 * nullable fields for prices a product may lack.
 */
package com.ixtenix.felis.billing.core.domain

import com.ixtenix.felis.billing.api.InAppProduct
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The Json names equal the property names, so JSON keys match the properties.
 */
@JsonClass(generateAdapter = true)
data class InAppProductDetails(
    @Json(name = "id") override val id: String,
    @Json(name = "type") override val type: InAppProduct.InAppProductType,
    @Json(name = "formattedPrice") val formattedPrice: String,
    @Json(name = "price") val price: Double?,
    @Json(name = "formattedIntroductoryPrice") val formattedIntroductoryPrice: String?,
    @Json(name = "introductoryPrice") val introductoryPrice: Double?,
    @Json(name = "currencyId") val currencyId: String?,
) : InAppProduct {
    /** The store product id (the same as [id]). */
    val productId: String get() = id
}
