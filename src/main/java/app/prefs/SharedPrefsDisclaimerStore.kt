/*
 * Keeps the disclaimer flag in shared preferences under one key, reading false when it is absent.
 */
package app.prefs

import android.content.SharedPreferences

class SharedPrefsDisclaimerStore(val preferences: SharedPreferences) : DisclaimerStore {
    override fun getShowIapDisclaimer(): Boolean = preferences.getBoolean("LoadingScreen.showIapDisclaimer", false)

    /**
     * Only ever writes true, so the flag cannot be cleared through this store. apply writes in the
     * background.
     */
    override fun setShowIapDisclaimer() {
        preferences.edit().putBoolean("LoadingScreen.showIapDisclaimer", true).apply()
    }
}
