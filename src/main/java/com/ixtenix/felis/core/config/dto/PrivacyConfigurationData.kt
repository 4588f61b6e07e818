/*
 * Privacy settings with one optional flag under "sCCO", which defaults to null when absent.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PrivacyConfigurationData(
    @field:Json(name = "sCCO")
    val showCountryCodeOverride: Boolean? = null,
)
