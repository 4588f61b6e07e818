/*
 * Ad result record where only result is required; adProvider and reward default to null.
 */
package com.ixtenix.engine.inventory

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class InventoryResult(
    @Json val result: String,
    @Json val adProvider: String? = null,
    @Json val reward: Boolean? = null
)
