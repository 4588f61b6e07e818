/*
 * Runs only when currentVersion is -1, reads three longs with -1 standing for absent, and writes
 * each present one to the new preferences under a Session key within a single edit.
 */
package session

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.util.PreferenceMigration

class SessionPrefsMigrator : PreferenceMigration {

    // Copies the session values from the old tracker preferences on first run
    override fun migrate(context: Context, newPrefs: SharedPreferences, currentVersion: Long) {
        if (currentVersion != -1L) return

        // Mode 0 opens the file as private.
        val oldPrefs = context.getSharedPreferences("prefsEventTrackerDevel", 0)
        val sessionId = oldPrefs.getLong("prefsSessionIdKey", -1)
        val sessionStart = oldPrefs.getLong("prefsSessionStartKey", -1)
        val sessionEnd = oldPrefs.getLong("prefsSessionEndKey", -1)

        newPrefs.edit {
            // Ids of zero or below are skipped, and a stored id of 5 is written as 4.
            if (sessionId != -1L && sessionId > 0L) {
                putLong("Session.id", sessionId - 1L)
            }
            if (sessionStart != -1L) {
                putLong("Session.start", sessionStart)
            }
            if (sessionEnd != -1L) {
                putLong("Session.end", sessionEnd)
            }
        }
    }
}
