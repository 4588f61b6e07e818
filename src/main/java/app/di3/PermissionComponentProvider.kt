/*
 * Dagger factory that builds a NativePermissionsBinding for the activity from the wrapped factory.
 * It joins the shared engine messenger, a JSON serializer from StorageProvider's shared holder and
 * a new Permissions object.
 */
package app.di3

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.engine.EngineMessenger
import engine.permissions.binding.NativePermissionsBinding
import dagger.internal.Factory
import javax.inject.Provider
import injection.JsonSerializer
import permissionsapi.Permissions

class PermissionComponentProvider(
    private val activityProvider: Factory<*>,
    private val engineMessengerProvider: Provider<EngineMessenger>,
) : Factory<Any?> {
    override fun get(): Any? {
        val activity = activityProvider.get() as FragmentActivity
        val engineMessenger = engineMessengerProvider.get()
        // The shared StorageProvider result is cast, which throws ClassCastException if it is
        // not a JsonSerializer.
        val jsonParser = StorageProvider.StorageProviderHolder.instance.get() as JsonSerializer
        val scope = activity.lifecycleScope
        // Permissions is created with the activity's lifecycleScope, which Android cancels when
        // the activity's lifecycle is destroyed.
        val permissions = Permissions.create("PermissionBinding", scope)

        return NativePermissionsBinding(
            engineMessenger,
            permissions,
            jsonParser,
        )
    }
}
