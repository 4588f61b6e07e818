package com.a11.compliance.core.data.internal.persistence.model.tcf

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Catégorie de données (TCF).
 *
 * @property id Identifiant de la catégorie.
 * @property name Nom de la catégorie.
 * @property description Description détaillée (optionnelle).
 */
@JsonClass(generateAdapter = true)
data class DataCategory(
    @Json(name = "id") val id: Int,
    @Json(name = "name") val name: String,
    @Json(name = "description") val description: String? = null,
)
