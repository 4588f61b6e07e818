package permissions.external

import androidx.fragment.app.FragmentActivity
import callback.Loader

/**
 * Provides permissions that the host app wants to request. Implementations are loaded as services and
 * [load] is called on each of them before [getPermissions].
 */
interface ExternalPermissionProvider : Loader<Unit> {

    /**
     * @return Permissions to request for the host app.
     */
    fun getPermissions(activity: FragmentActivity): List<String>
}
