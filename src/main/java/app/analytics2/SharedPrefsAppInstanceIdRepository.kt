/*
 * Persists the Firebase app instance id as one string under a single shared preferences key,
 * reading it back or overwriting it and returning the previous value.
 */
package app.analytics2

import android.content.SharedPreferences
import javax.inject.Provider

class SharedPrefsAppInstanceIdRepository(
    private val sharedPreferences: Provider<SharedPreferences>
) : AppInstanceIdRepository {

    companion object {
        private const val KEY_ID = "firebaseAppInstanceId"
    }

    override fun getStoredAppInstanceId(): String? {
        return sharedPreferences.get().getString(KEY_ID, null)
    }

    override fun replaceAppInstanceId(appInstanceId: String?): String? {
        val previous = getStoredAppInstanceId()
        sharedPreferences.get().edit().putString(KEY_ID, appInstanceId).apply()
        return previous
    }
}
