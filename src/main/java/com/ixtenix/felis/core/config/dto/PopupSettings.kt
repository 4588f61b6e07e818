package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Holds display limits for one popup, keyed by id: silence durations, session counts and caps, all
 * optional. It also holds an optional list of transitions that is null when not given. Only id is
 * required.
 */
@JsonClass(generateAdapter = true)
data class PopupSettings(
    @Json(name = "id") val id: String,
    @Json(name = "fSSD") val firstStartSilenceDuration: Int?,
    @Json(name = "fSSSC") val firstStartSilenceSessionCount: Int?,
    @Json(name = "pSSD") val prepareSessionSilenceDuration: Int?,
    @Json(name = "pLSSD") val prepareLastShowSilenceDuration: Int?,
    @Json(name = "sSSD") val showSessionSilenceDuration: Int?,
    @Json(name = "sLSSD") val showLastShowSilenceDuration: Int?,
    @Json(name = "dC") val dailyCap: Int?,
    @Json(name = "fSC") val firstStartCap: Int?,
    @Json(name = "aUC") val appUpdateCap: Int?,
    @Json(name = "lSSSC") val lastShowSilenceSessionCount: Int?,
    @Json(name = "sTSIds") val validTransitionList: List<Transition>? = null
)
