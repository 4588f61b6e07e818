/*
 * Turns a LifecycleCoroutineScope into a PermissionRequesterImpl for the caller.
 */
package app.session2

import androidx.lifecycle.LifecycleCoroutineScope as v_2

import com.ixtenix.felis.permissions.PermissionRequesterImpl

internal interface PermissionsFactory {
    fun create(lifecycleOwner: v_2): PermissionRequesterImpl
}
