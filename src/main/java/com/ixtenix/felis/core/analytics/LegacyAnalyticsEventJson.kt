/*
 * Moshi model for a legacy analytics event, whose generated adapter maps the short JSON keys onto
 * these properties. gid and eid must be present. The other fields default to null, except ode.
 */
package com.ixtenix.felis.core.analytics

import com.ixtenix.felis.core.networking.util.ForceToBoolean
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * ode defaults to false when oDE is absent and also carries the ForceToBoolean annotation.
 */
@JsonClass(generateAdapter = true)
data class LegacyAnalyticsEventJson(
    @Json(name = "gid")
    public val gid: String,
    @Json(name = "eid")
    public val eid: String,
    @Json(name = "rts")
    public val rts: Long? = null,
    @Json(name = "res")
    public val res: Long? = null,
    @Json(name = "usid")
    public val usid: Long? = null,
    @Json(name = "data")
    public val data: String? = null,
    @Json(name = "p1")
    public val p1: String? = null,
    @Json(name = "p2")
    public val p2: String? = null,
    @Json(name = "p3")
    public val p3: Long? = null,
    @Json(name = "p4")
    public val p4: Long? = null,
    @Json(name = "p5")
    public val p5: String? = null,
    @ForceToBoolean
    @Json(name = "oDE")
    public val ode: Boolean = false
)
