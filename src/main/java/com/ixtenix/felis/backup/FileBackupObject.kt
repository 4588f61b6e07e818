/*
 * Backup file entry: required origin name, optional rename target.
 */
package com.ixtenix.felis.backup

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FileBackupObject(
    @Json val originName: String,
    @Json val renameTo: String?
)
