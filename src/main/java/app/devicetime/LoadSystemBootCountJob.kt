/*
 * Reads the saved system boot count, with 0 when none is saved.
 */
package app.devicetime

import android.content.SharedPreferences
import javax.inject.Provider

suspend fun loadSystemBootCountJob(prefs: Provider<SharedPreferences>): Int {
    return prefs.get().getInt("DeviceTime.systemBootCount", 0)
}
