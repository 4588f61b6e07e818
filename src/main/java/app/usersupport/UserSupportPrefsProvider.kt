/*
 * Builds the user support SharedPreferences. It first copies the pending-message flag from older
 * preferences when the new file lacks it. get resolves a Context from the provider, then opens the
 * private preferences, migrates if needed and returns them.
 */
package app.usersupport

import android.content.Context
import android.content.SharedPreferences
import app.concurrent.CompatPreferences
import app.migration.UserSupportMigration
import app.migration.UserSupportMigrationFactory
import dagger.internal.Factory
import javax.inject.Provider

class UserSupportPrefsProvider(
    val contextProvider: Provider<*>,
) : Factory<SharedPreferences> {

    override fun get(): SharedPreferences {
        // The provider must yield a Context, or this cast throws.
        val service = contextProvider.get() as Context
        val userSupportMigration = UserSupportMigrationFactory.InstanceHolder.INSTANCE.get() as UserSupportMigration
        val prefs = service.getSharedPreferences("FelisUserSupport", Context.MODE_PRIVATE)
        // Move the pending message flag out of the older preferences once
        if (!prefs.contains("shouldShowPendingMessage")) {
            // The old key defaults to false when absent, so the new key is always written. Later
            // calls therefore skip this block.
            val oldPrefs = CompatPreferences.getSharedPreferences(service)
            val editor = prefs.edit()
            editor.putBoolean(
                "shouldShowPendingMessage",
                oldPrefs.getBoolean("shouldShowUserSupportPendingMessage", false)
            )
            // apply writes to disk in the background, but the in-memory value is visible at once
            // to later contains checks.
            editor.apply()
            val oldEditor = oldPrefs.edit()
            // Removing the old key after copying leaves the flag in only one file.
            oldEditor.remove("shouldShowUserSupportPendingMessage")
            oldEditor.apply()
        }
        return prefs
    }
}
