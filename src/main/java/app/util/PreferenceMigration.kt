package app.util

import android.content.Context
import android.content.SharedPreferences

interface PreferenceMigration {

    /**
     * Moves the stored preferences to the layout expected at toVersion.
     */
    fun migrate(
        context: Context,
        preferences: SharedPreferences,
        toVersion: Long
    )

}
