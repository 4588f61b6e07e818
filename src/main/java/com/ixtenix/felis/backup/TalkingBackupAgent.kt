/*
 * Backup agent that builds its helpers at creation from JSON definitions in the assets folder
 * backup. Each file ending in _backup.json is parsed to a BackupObject. The file part and the
 * preferences part of each definition are registered as helpers, each under a key derived from
 * that part's origin name. Backup and restore then run through BackupAgentHelper, which dispatches
 * to the registered helpers.
 */
package com.ixtenix.felis.backup

import android.app.backup.BackupAgentHelper
import android.app.backup.BackupDataInput
import android.app.backup.BackupDataOutput
import android.app.backup.BackupHelper
import android.app.backup.FileBackupHelper
import android.app.backup.SharedPreferencesBackupHelper
import android.os.ParcelFileDescriptor
import app.lazy.LogUtils
import backup.DispatchingSupplier
import backup.RenameFileBackupHelper
import backup.SharedPreferencesPartBackupHelper
import injection.JsonSerializer
import okio.buffer
import okio.source
import org.slf4j.Marker
import org.slf4j.MarkerFactory

class TalkingBackupAgent : BackupAgentHelper() {

    private val logMarker: Marker = MarkerFactory.getMarker("TalkingBackupAgent")
    /**
     * The serializer is created on first access, which happens in onCreate.
     */
    private val moshiLazy: Lazy<JsonSerializer> = lazy(DispatchingSupplier(0)) as Lazy<JsonSerializer>

    companion object {
        const val backupVersion = 0
    }

    /**
     * Takes the file origin name first, then the preferences one, replaces the literal
     * ${packageName} token and appends _backupKey. For example, ${packageName}_prefs in package
     * a.b gives a.b_prefs_backupKey. Throws if neither part is set.
     */
    private fun backupKeyFor(backupObject: BackupObject): String {
        val originName = backupObject.localFile?.originName
            ?: backupObject.sharedPreferences?.originName
            ?: throw NullPointerException("Backup object origin name not defined")
        return "${originName.replace("\${packageName}", packageName)}_backupKey"
    }

    override fun onCreate() {
        // --- 1. Look for _backup.json definitions in assets ---
        val files = assets.list("backup")?.filter { filename -> filename.endsWith("_backup.json") }
        // Null parse results are dropped, and a null folder listing yields no definitions.
        val definitions = files?.mapNotNull { filename ->
            val readBackup = moshiLazy.value.readBackup(assets.open("backup/$filename")
                .source()
                .buffer()) as BackupObject?
            readBackup
        } ?: emptyList()

        for (definition in definitions) {
            // Computed before either branch, so a definition with neither part throws here and
            // aborts onCreate.
            val key = backupKeyFor(definition)
            if (definition.localFile != null) {
                val filename = definition.localFile.originName
                // With renameTo set, the rename helper is used; otherwise a plain file helper is
                // used. The file name itself is not token-substituted.
                val helper = definition.localFile.renameTo?.let { renameTo ->
                    RenameFileBackupHelper( applicationContext, filename, renameTo)
                } ?: FileBackupHelper(applicationContext, filename)
                addHelper(key, helper)
            }

            if (definition.sharedPreferences != null) {
                val filename = definition.sharedPreferences.originName.replace(
                    "\${packageName}",
                    packageName
                )
                // A non-empty key list backs up only those preferences, and a null or empty list
                // falls back to the whole file. The key comes from a copy without the file part,
                // so it uses the preferences origin name and differs from the file key.
                val helper: BackupHelper = definition.sharedPreferences.preferenceKeys?.takeUnless { keys -> keys.isEmpty() }?.let { keys ->
                    SharedPreferencesPartBackupHelper(
                        applicationContext, filename,
                        backupKeyFor(definition.copy(localFile = null)),
                        keys.toTypedArray()
                    )
                } ?: SharedPreferencesBackupHelper(
                    applicationContext,
                    filename
                )
                addHelper(backupKeyFor(definition.copy(localFile = null)), helper)
            }
        }
    }

    override fun onBackup(
        oldState: ParcelFileDescriptor,
        data: BackupDataOutput,
        newState: ParcelFileDescriptor
    ) {
        LogUtils.getLogger()
        super.onBackup(oldState, data, newState)
    }

    override fun onRestore(data: BackupDataInput, appVersionCode: Int, newState: ParcelFileDescriptor) {
        LogUtils.getLogger()
        super.onRestore(data, appVersionCode, newState)
    }
}
