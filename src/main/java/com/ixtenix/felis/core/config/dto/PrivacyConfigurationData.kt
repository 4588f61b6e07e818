package com.ixtenix.felis.core.config.dto

import pi.p_2
import pi.s_2

/**
 * showCountryCodeOverride defaults to null when "sCCO" is missing.
 */
@s_2(generateAdapter = true)
data class PrivacyConfigurationData(
    @field:p_2(name = "sCCO")
    val showCountryCodeOverride: Boolean? = null,
)
