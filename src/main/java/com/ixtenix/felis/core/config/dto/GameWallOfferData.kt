/*
 * Holds one game wall offer, and @Json on each backing field maps its property to a short JSON
 * key.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * videoCap is the only parameter with a default (2), so callers may leave it out; id, appId,
 * actionUrl, clickUrl and name are non-null.
 */
@JsonClass(generateAdapter = true)
public data class GameWallOfferData(
    @field:Json(name = "id")
    public val id: Int,
    @field:Json(name = "aId")
    public val appId: String,
    @field:Json(name = "aAIdP")
    public val advertisedAppIdPrefix: String?,
    @field:Json(name = "aU")
    public val actionUrl: String,
    @field:Json(name = "cU")
    public val clickUrl: String,
    @field:Json(name = "icU")
    public val iconUrl: String?,
    @field:Json(name = "vU")
    public val videoUrl: String?,
    @field:Json(name = "vC")
    public val videoCap: Int? = 2,
    @field:Json(name = "imU")
    public val impressionUrl: String?,
    @field:Json(name = "vcU")
    public val videoCreativeUrl: String?,
    @field:Json(name = "n")
    public val name: String,
    @field:Json(name = "bT")
    public val badgeType: String?,
    @field:Json(name = "s")
    public val signature: String?,
    @field:Json(name = "cP")
    public val payload: String?,
)
