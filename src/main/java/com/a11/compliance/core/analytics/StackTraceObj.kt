/*
 * Moshi payload wrapping one stack trace string under the JSON key sT.
 */
package com.a11.compliance.core.analytics

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class StackTraceObj(
    @Json(name = "sT") val trace: String
)
