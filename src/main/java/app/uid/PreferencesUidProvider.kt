/*
 * Reads and writes the uid under one fixed SharedPreferences key, resolving the preferences lazily
 * on each call.
 */
package app.uid

import android.content.SharedPreferences
import androidx.core.content.edit
import app.lazy.LogUtils.getLogger
import org.slf4j.MarkerFactory
import dagger.Lazy

/**
 * Preference store for uid.
 */
internal class PreferencesUidProvider(
    private val preferences: Lazy<SharedPreferences>
) {

    val logger = getLogger()

    companion object {
        private const val KEY_UID = "PreferencesUidProvider.uid"
    }

    /**
     * Returns null when the key was never written, and logs only when a value exists.
     */
    fun getUid(): String? {
        val uid = preferences.get().getString(
            KEY_UID,
            null
        )
        if(uid != null) {
            logger.debug(MarkerFactory.getMarker("UID"), "received uid from preferences: $uid")
        }
        return uid
    }

    fun saveUid(uid: String) {
        // The core-ktx edit block applies the change asynchronously by default.
        preferences.get().edit {
            putString(
                KEY_UID,
                uid
            )
        }
        logger.debug(MarkerFactory.getMarker("UID"), "saved uid to preferences: $uid")
    }
}
