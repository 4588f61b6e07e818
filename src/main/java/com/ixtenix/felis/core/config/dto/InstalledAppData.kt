/*
 * Holds an installed app's required id (key "id") and optional build name (key "b").
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class InstalledAppData(
    @Json(name = "id")
    val id: String,

    @Json(name = "b")
    val buildName: String?
)
