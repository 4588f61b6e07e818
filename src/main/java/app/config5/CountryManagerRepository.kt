/*
 * Reads and writes the user country override in SharedPreferences, and switches to
 * storageDispatcher for each access. The preferences come from the Lazy only on first use.
 */
package app.config5

import android.content.SharedPreferences
import androidx.core.content.edit
import dagger.Lazy
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class CountryManagerRepository
constructor(
    private val storageDispatcher: CoroutineDispatcher,
    private val sharedPreferences: Lazy<SharedPreferences>
) {

    suspend fun saveUserCountryCodeOverride(countryCode: String) {
        withContext(storageDispatcher) {
            sharedPreferences.get().edit {
                putString(KEY_USER_COUNTRY_CODE_OVERRIDE, countryCode)
            }
        }
    }

    suspend fun getUserCountryCodeOverride(): String? =
        withContext(storageDispatcher) {
            sharedPreferences.get().getString(KEY_USER_COUNTRY_CODE_OVERRIDE, null)
        }

    companion object {
        /**
         * CountryManagerMigration writes to this same key, so renaming it would strand migrated
         * values.
         */
        const val KEY_USER_COUNTRY_CODE_OVERRIDE = "CountryManagerRepository.userCountryCodeOverride"
    }
}
