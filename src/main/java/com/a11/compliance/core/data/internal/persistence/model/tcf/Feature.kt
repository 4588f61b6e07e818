package com.a11.compliance.core.data.internal.persistence.model.tcf

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * TCF Feature (fonctionnalité).
 *
 * @property id Identifiant de la fonctionnalité.
 * @property name Nom de la fonctionnalité.
 * @property description Description détaillée (optionnelle).
 * @property illustrations Liste d'illustrations (optionnel).
 */
@JsonClass(generateAdapter = true)
data class Feature(
    @Json(name = "id") val id: Int,
    @Json(name = "name") val name: String,
    @Json(name = "description") val description: String? = null,
    @Json(name = "illustrations") val illustrations: List<String> = emptyList(),
)
