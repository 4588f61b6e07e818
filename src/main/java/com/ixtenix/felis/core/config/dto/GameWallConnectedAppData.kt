package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * @param appId              application bundle id
 * @param iconUrl            icon url in gamewall
 * @param name               display name of the app
 */
@JsonClass(generateAdapter = true)
public data class GameWallConnectedAppData(@field:Json(name = "aId") public val appId: String,
        @field:Json(name = "icU") public val iconUrl: String?,
        @field:Json(name = "n") public val name: String, @field:Json(name = "aC") public val autoConnect: Boolean)
