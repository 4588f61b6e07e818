/*
 * Supplies the FelisGlobalLoadingScreen SharedPreferences through a Dagger factory. On each get
 * call it moves the IAP disclaimer flag from the legacy preferences if the new file lacks it. The
 * check looks for the new key, so the copy runs only until that key is first written.
 */
package app.loadingscreen

import android.content.Context
import android.content.SharedPreferences
import app.concurrent.CompatPreferences as PreferencesUtils
import app.prefs.GlobalLoadingScreenMigration
import app.prefs.InstanceProvider as GlobalLoadingScreenMigrationFactory
import dagger.internal.Factory

internal class LoadingScreenPreferencesProvider(
    private val contextProvider: Factory<Context>
) : Factory<SharedPreferences> {

    override fun get(): SharedPreferences {
        val context = contextProvider.get()
        val globalLoadingScreenMigration: GlobalLoadingScreenMigration =
            GlobalLoadingScreenMigrationFactory.InstanceHolder.INSTANCE.get()
        val ptlsPref = context.getSharedPreferences("FelisGlobalLoadingScreen", Context.MODE_PRIVATE)

        // Moves the IAP disclaimer flag over from the legacy preferences
        if (!ptlsPref.contains("LoadingScreen.showIapDisclaimer")) {
            val preferences = PreferencesUtils.getSharedPreferences(context)
            val editor = ptlsPref.edit()
            // A legacy value that was never set is copied as false, so the new key exists
            // afterwards and later calls skip this block.
            editor.putBoolean(
                "LoadingScreen.showIapDisclaimer",
                preferences.getBoolean("iapDisclaimerShown", false)
            )
            editor.apply()
            val legacyEditor = preferences.edit()
            // The legacy key is removed only after the new value has been put, so the flag exists
            // in one of the two files at every point.
            legacyEditor.remove("iapDisclaimerShown")
            legacyEditor.apply()
        }

        return ptlsPref
    }
}
