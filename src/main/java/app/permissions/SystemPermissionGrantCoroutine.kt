/*
 * Stores the user's grant choice for one permission as a boolean under that permission's own key,
 * with the preference write done on the IO dispatcher.
 */
package app.permissions

import com.ixtenix.felis.permissions.PermissionRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stores whether the system permission is granted.
 */
internal suspend fun PermissionRepository.setSystemPermissionGranted(
    permissionRequest: PermissionRequest,
    granted: Boolean
) {
    withContext(Dispatchers.IO) {
        val editor = preferences.get().edit()
        editor.putBoolean(permissionRequest.grantedKey(), granted)
        editor.apply()
    }
}
