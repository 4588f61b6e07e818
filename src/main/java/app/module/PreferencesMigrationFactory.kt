/*
 * Opens the private preferences file and, when the stored version code differs from the app's,
 * runs every migration before recording the new code.
 */
package app.module

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.device.EnvironmentInfo
import app.util.PreferenceMigration
import dagger.internal.Factory
import javax.inject.Provider

/**
 * Creates [SharedPreferences] instance and performs migration if needed.
 */
class PreferencesMigrationFactory(
    @JvmField val contextProvider: Factory<*>,
    @JvmField val environmentInfoProvider: EnvironmentInfoFactory,
    @JvmField val migrationsProvider: Provider<*>
) : Factory<SharedPreferences> {

    override fun get(): SharedPreferences {
        val context = contextProvider.get() as Context
        val environmentInfo = environmentInfoProvider.get() as EnvironmentInfo
        val migrations = migrationsProvider.get() as Set<PreferenceMigration>

        val preferences = context.getSharedPreferences("FelisCore", Context.MODE_PRIVATE)

        val currentVersion = environmentInfo.appVersionCode
        val savedVersion = preferences.getLong("versionCode", -1)

        // Downgrades also trigger this path. For example, saved 12 and current 13 calls each
        // migration with 12 and then stores 13. A value of -1 means nothing was stored.
        if (currentVersion != savedVersion) {
            migrations.forEach { migration ->
                migration.migrate(context, preferences, savedVersion)
            }

            // The code is written only after all migrations return, so a migration that throws
            // leaves the old code in place and every migration runs again on the next call.
            preferences.edit {
                putLong("versionCode", currentVersion)
            }
        }

        return preferences
    }
}
