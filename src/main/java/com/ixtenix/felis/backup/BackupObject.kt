/*
 * Backup definition pairing an optional file entry with an optional preferences entry.
 */
package com.ixtenix.felis.backup

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BackupObject(
    @Json val localFile: FileBackupObject? = null,
    @Json val sharedPreferences: SharedPrefsBackupObject? = null
)
