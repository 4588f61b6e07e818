/*
 * Moves the uid and the app token from the older app preferences into the new preferences store
 * when migrating from version -1, then deletes them from the old store. Keys absent from the old
 * store are skipped, and any other oldVersion leaves both stores untouched.
 */
package app.device

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.concurrent.CompatPreferences
import app.lazy.LogUtils
import app.util.PreferenceMigration
import org.slf4j.MarkerFactory

internal class PreferencesMigration : PreferenceMigration {

    override fun migrate(context: Context, newPrefs: SharedPreferences, oldVersion: Long) {
        if (oldVersion == -1L) {
            val oldPrefs = CompatPreferences.getAppPreferences(context)
            val uid = oldPrefs.getString("PreferencesUidProvider.uid", null)
            // The token is stored under a different key in the new store: o7appToken becomes
            // EnvironmentInfo.appToken.
            val appToken = oldPrefs.getString(O7_APP_TOKEN_KEY, null)

            newPrefs.edit {
                if (uid != null) {
                    LogUtils.getLogger().debug(MarkerFactory.getMarker("UID"), "Migrating UID")
                    putString("PreferencesUidProvider.uid", uid)
                }

                if (appToken != null) {
                    LogUtils.getLogger().debug(MarkerFactory.getMarker("EnvironmentInfo"), "Migrating app token")
                    putString("EnvironmentInfo.appToken", appToken)
                }
            }

            // The old keys are removed only after the new editor has been applied, so the values
            // are written to the new store before the old copies go.
            oldPrefs.edit {
                remove("PreferencesUidProvider.uid")
                remove(O7_APP_TOKEN_KEY)
            }
        }
    }

    companion object {
        private const val O7_APP_TOKEN_KEY = "o7appToken"
    }
}
