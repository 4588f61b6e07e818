/*
 * Moshi-mapped record of three strings (key, group and valueClass), each read and written under
 * the same JSON name; the empty companion gives companion extensions a receiver.
 */
package com.a11.compliance.core.data.internal.sharedpreferences

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SpecificSharedPreference(
    @Json(name = "key") val key: String,
    @Json(name = "group") val group: String,
    @Json(name = "valueClass") val valueClass: String
) {
    companion object
}
