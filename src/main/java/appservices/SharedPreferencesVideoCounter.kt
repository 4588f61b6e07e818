/*
 * Keeps a running video count in shared preferences under the videoCount key, treating an unset
 * key as zero.
 */
package appservices

import android.content.SharedPreferences
import androidx.core.content.edit
import javax.inject.Provider

class SharedPreferencesVideoCounter(private val sharedPreferences: Provider<SharedPreferences>) : ExternalTrackerRepository {

    override fun incrementVideoCount(): Int {
        // gets actual value
        val actualValue = sharedPreferences.get().getInt("videoCount", 0)

        // increments new value
        sharedPreferences.get().edit { putInt("videoCount", actualValue + 1) }

        // Returns the newly stored count: a stored 4 is written back as 5, and 5 is returned.
        return actualValue + 1
    }
}
