package com.ixtenix.felis.core.config.dto

import pi.p_2
import pi.s_2

/**
 * "gWC" is required; a missing or null value fails parsing.
 */
@s_2(generateAdapter = true)
data class PromoData(
    @field:p_2(name = "gWC")
    val gameWallConfigurationData: GameWallConfigurationData
)
