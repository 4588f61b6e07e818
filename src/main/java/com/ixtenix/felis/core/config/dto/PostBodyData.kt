package com.ixtenix.felis.core.config.dto

import pi.p_2
import pi.s_2

/**
 * JSON keys are the short names; installedApps and appData must be present.
 */
@s_2(generateAdapter = true)
data class PostBodyData(
    @field:p_2(name = "iAs")
    val installedApps: List<InstalledAppData>,
    @field:p_2(name = "uD")
    val userData: PostUserData?,
    @field:p_2(name = "aGD")
    val appData: AppData
)
