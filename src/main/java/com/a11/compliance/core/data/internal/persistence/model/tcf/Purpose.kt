package com.a11.compliance.core.data.internal.persistence.model.tcf

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * TCF Purpose (finalité).
 *
 * @property id Identifiant de la finalité.
 * @property name Nom de la finalité.
 * @property description Description détaillée (optionnelle).
 * @property illustrations Liste d'illustrations (optionnel).
 */
@JsonClass(generateAdapter = true)
data class Purpose(
    @Json(name = "id") val id: Int,
    @Json(name = "name") val name: String,
    @Json(name = "description") val description: String? = null,
    @Json(name = "illustrations") val illustrations: List<String> = emptyList(),
)
