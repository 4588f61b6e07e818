/*
 * Stores, on the given storage dispatcher, the names of permissions the user has already been
 * asked about, as one string set in SharedPreferences. Saving reads the stored set, merges in the
 * new names and writes back the union without blocking, so entries only build up and are never
 * removed.
 */
package permissions.external

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import dagger.Lazy

class ExternalPermissionsRepository(
    private val storageDispatcher: CoroutineDispatcher,
    private val preferences: Lazy<SharedPreferences>
) {

    /**
     * @return Permissions that have already been requested.
     */
    suspend fun getRequestedPermissions(): Set<String> = withContext(storageDispatcher) {
        // A null default turns a missing key on first run into an empty set.
        return@withContext preferences.get().getStringSet(PERMISSIONS_REQUESTED_KEY, null).orEmpty()
    }

    suspend fun savePermissionsRequested(permissions: Set<String>) {
        withContext(storageDispatcher) {
            preferences.get().edit(commit = false) {
                // A new HashSet is built because SharedPreferences forbids modifying the set
                // returned by getStringSet.
                putStringSet(PERMISSIONS_REQUESTED_KEY, HashSet(getRequestedPermissions()).apply {
                    addAll(permissions)
                })
            }
        }
    }

    companion object {
        private const val PERMISSIONS_REQUESTED_KEY = "ExternalPermissions.permissionsRequested"
    }
}
