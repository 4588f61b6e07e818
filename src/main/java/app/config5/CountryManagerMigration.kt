/*
 * Moves the user country override from the legacy preferences into the new preferences under the
 * repository's key. It then deletes the legacy entry, and it does nothing when the legacy key is
 * absent.
 */
package app.config5

import android.content.Context
import android.content.SharedPreferences
import app.concurrent.CompatPreferences
import app.config5.CountryManagerRepository.Companion.KEY_USER_COUNTRY_CODE_OVERRIDE
import app.lazy.LogUtils
import app.util.PreferenceMigration
import org.slf4j.MarkerFactory

class CountryManagerMigration : PreferenceMigration {
    override fun migrate(context: Context, newPrefs: SharedPreferences, version: Long) {
        val legacyPrefs = CompatPreferences.getLegacyPrefs(context)

        // Checking for the key first leaves the new preferences untouched when there is nothing to
        // migrate, so an override already stored there is not overwritten.
        if (legacyPrefs.contains(LEGACY_USER_COUNTRY_CODE_OVERRIDE)) {
            val countryCode = legacyPrefs.getString(LEGACY_USER_COUNTRY_CODE_OVERRIDE, null)
            LogUtils.getLogger().debug(MarkerFactory.getMarker("CountryManager"), "Migrating $LEGACY_USER_COUNTRY_CODE_OVERRIDE=$countryCode")

            newPrefs.edit().putString(KEY_USER_COUNTRY_CODE_OVERRIDE, countryCode).apply()

            // Removing the legacy key after the copy means a later run finds nothing and skips.
            legacyPrefs.edit().remove(LEGACY_USER_COUNTRY_CODE_OVERRIDE).apply()
        }
    }

    companion object {
        private const val LEGACY_USER_COUNTRY_CODE_OVERRIDE = "ccUserOverride"
    }
}
