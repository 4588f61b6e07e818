package com.a11.compliance.core.data.internal.persistence.model.tcf

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Périodes de conservation utilisées dans le TCF.
 *
 * @property stdRetention Durée standard de conservation, ou null.
 * @property purposes Durées de conservation par finalité.
 * @property specialPurposes Durées de conservation par finalité spéciale.
 */
@JsonClass(generateAdapter = true)
data class DataRetention(
    @Json(name = "stdRetention") val stdRetention: Int?,
    @Json(name = "purposes") val purposes: Map<String, Int> = emptyMap(),
    @Json(name = "specialPurposes") val specialPurposes: Map<String, Int> = emptyMap(),
)
