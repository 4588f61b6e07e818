/*
 * An age range with a string id, read from JSON through a generated Moshi adapter.
 */
package com.ixtenix.felis.core.config.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AgeGroupType(
    val id: String,
    val minAge: Int,
    val maxAge: Int,
)
