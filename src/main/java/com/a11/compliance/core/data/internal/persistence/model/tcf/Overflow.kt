package com.a11.compliance.core.data.internal.persistence.model.tcf

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * TCF vendor overflow options.
 */
@JsonClass(generateAdapter = true)
data class Overflow(
    @Json(name = "httpGetLimit") val httpGetLimit: Int,
)
