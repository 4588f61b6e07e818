/*
 * Reads the saved local delta time; 0 means nothing is saved, so onResume stores a fresh value.
 */
package app.devicetime

import android.content.SharedPreferences
import javax.inject.Provider

suspend fun loadDeltaTimeLocalJob(prefs: Provider<SharedPreferences>): Long {
    val value = prefs.get().getLong("DeviceTime.localDeltaTime", 0)
    return value
}
