/*
 * Request body serialized under short JSON keys; the app list and app data are required, and user
 * data may be null.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PostBodyData(
    @field:Json(name = "iAs")
    val installedApps: List<InstalledAppData>,
    @field:Json(name = "uD")
    val userData: PostUserData?,
    @field:Json(name = "aGD")
    val appData: AppData
)
