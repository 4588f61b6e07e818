/*
 * Holds a vendor outside the main list, identified by id and name, with consent false unless the
 * JSON sets it and a nullable timestamp.
 */
package com.a11.compliance.core.data.internal.persistence.model.tcf

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NonIabVendor(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "consent") val consent: Boolean = false,
    @Json(name = "timestamp") val timestamp: Long?
)
