/*
 * Preferences entry: required origin name plus optional list of preference keys.
 */
package com.ixtenix.felis.backup

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SharedPrefsBackupObject(
    @Json val originName: String,
    @Json val preferenceKeys: List<String>?
)
