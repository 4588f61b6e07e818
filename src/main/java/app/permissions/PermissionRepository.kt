/*
 * Counts how often each permission has been requested in two places. One is an in-memory count per
 * permission name that lasts until the next session event. The other is a persisted count and a
 * granted flag in SharedPreferences, keyed by the request. The in-memory map is guarded by
 * synchronizing on the map itself. Preference access runs on storageDispatcher, and the
 * preferences are only resolved there, on first use.
 */
package app.permissions

import android.content.SharedPreferences
import androidx.core.content.edit
import com.ixtenix.felis.core.session.Session
import com.ixtenix.felis.permissions.PermissionRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import dagger.Lazy

class PermissionRepository(
    session: Session
    ,val preferences: Lazy<SharedPreferences>
    ,val storageDispatcher: CoroutineDispatcher
) {

    /**
     * Keyed by permission name; an absent entry means zero.
     */
    val requestCounts : MutableMap<String, Int> = HashMap()

    init {
        session.addListener(object : Session.SessionListener {
            override fun onSessionEvent() {
                synchronized(requestCounts) { requestCounts.clear() }
            }
        })
    }

    fun incrementRequestCount(permission: PermissionRequest) {
        val permissionName = permission.name

        synchronized(requestCounts) {
            // The first call for a name stores 1 and the next stores 2.
            val currentRequestCount = requestCounts[permissionName] ?: 0

            requestCounts[permissionName] = currentRequestCount + 1
        }
    }

    suspend fun getSystemPermissionRequestCount(
        permission: PermissionRequest
    ) : Int {
        return withContext(storageDispatcher) {
            preferences.get().getInt(permission.requestCountKey(), 0)
        }
    }

    suspend fun increaseSystemPermissionRequestCount(
        permission: PermissionRequest
    ) {
        withContext(storageDispatcher) {
            val preferenceKey = permission.requestCountKey()
            val sharedPreferences = preferences.get()

            val permissionRequestCount = sharedPreferences.getInt(preferenceKey, 0)

            // The core-ktx edit block applies asynchronously by default, so the write is not
            // flushed before this returns.
            sharedPreferences.edit {
                putInt(preferenceKey, permissionRequestCount + 1)
            }
        }
    }

    suspend fun isSystemPermissionGranted(
        permission: PermissionRequest
    ) : Boolean {
        return withContext(storageDispatcher) {
            val preferenceKey = permission.grantedKey()

            // A key that was never written reads as false.
            preferences.get().getBoolean(preferenceKey, false)
        }
    }

    suspend fun resetAllCounts(
        permission: PermissionRequest
    ) {
        withContext(storageDispatcher) {
            // Clears both the session count and the persisted request count for this permission;
            // the granted flag is left untouched.
            synchronized(requestCounts) { requestCounts.remove(permission.name) }

            with (preferences.get()) {
                edit {
                    remove(permission.requestCountKey())
                }
            }
        }
    }
}
