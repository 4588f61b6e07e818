package com.a11.compliance.core.data.internal.persistence.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A saved subject preference record.
 *
 * @property version of the current record.
 * @property timestamp of the current record.
 * @property result of the current record as the key-value pairs.
 */
@JsonClass(generateAdapter = true)
data class SubjectPreference(
    @Json(name = "v")
    val version: String,
    @Json(name = "t")
    val timestamp: Long,
    @Json(name = "r")
    val result: Map<String, Any>? = null,
)
