/*
 * Models a store product read from the JSON keys "id" and "t".
 */
package com.ixtenix.engine.billing.message

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Product(
    @Json(name = "id") val id: String,
    @Json(name = "t") val typeValue: Int,
) {
    /**
     * This is resolved once at construction, so an unmatched number such as 5 throws
     * IllegalStateException and parsing fails.
     */
    val type: ProductType =
        ProductType.entries.firstOrNull { it.value == typeValue }
            ?: error("Invalid type: '$typeValue'")

    /** The store product id (the same as [id]). */
    val productId: String get() = id
}
