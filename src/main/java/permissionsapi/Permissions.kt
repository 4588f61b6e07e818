package permissionsapi

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import app.component2.AppComponentImpl
import app.permissions.PermissionRepository
import app.permissions.PermissionsFactory
import com.ixtenix.felis.permissions.PermissionDialogController
import com.ixtenix.felis.permissions.PermissionRequesterImpl
import dagger.internal.DoubleCheck
import felis.component.ServiceLocator
import javax.inject.Provider

object Permissions {
    /**
     * Builds the requester of one engine binding on the given (activity) scope, from the app
     * component's session, analytics and IO dispatcher; counts and grants are kept in the
     * "FelisPermissions" preferences.
     */
    fun create(bindingId: String, scope: LifecycleCoroutineScope): PermissionRequesterImpl {
        val component = ServiceLocator.component as AppComponentImpl
        val preferences = DoubleCheck.lazy(Provider {
            component.context.getSharedPreferences("FelisPermissions", Context.MODE_PRIVATE)
        })
        val repository = PermissionRepository(component.getSession(), preferences, component.ioDispatcher.get())
        val dialogController = PermissionsFactory.InstanceHolder.INSTANCE.get() as PermissionDialogController
        return PermissionRequesterImpl(dialogController, repository, component.getAdConfig(), scope)
    }
}
