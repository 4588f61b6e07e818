/*
 * Vendor record persisted as JSON under the short keys "id" and "sGId".
 */
package com.a11.compliance.core.data.internal.persistence.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ThirdPartyVendor(
    @field:Json(name = "id") val id: String,
    @field:Json(name = "sGId") val sanGateId: String
)
