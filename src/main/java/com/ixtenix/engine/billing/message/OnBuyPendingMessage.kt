/*
 * Names a pending purchase by its required id.
 */
package com.ixtenix.engine.billing.message

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OnBuyPendingMessage(
    @Json(name = "id")
    val id: String
)
