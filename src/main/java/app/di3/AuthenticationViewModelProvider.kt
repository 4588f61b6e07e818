/*
 * Builds the authentication binding for an activity from the activity, its lifecycleScope, the
 * engine messenger and the Authentication taken from the holder's provider; each get call
 * constructs a new binding.
 */
package app.di3

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.authentication.FelisAuthenticationBinding
import app.engine.EngineMessenger
import com.ixtenix.felis.authentication.Authentication
import dagger.internal.Factory
import javax.inject.Provider

class AuthenticationViewModelProvider constructor(
    val activityProvider: Factory<*>,
    val engineMessengerProvider: Provider<EngineMessenger>
) : Factory<Any?> {

    @Suppress("RedundantGetter")
    override fun get(): Any? {
        val activity = activityProvider.get() as FragmentActivity
        val engineMessenger = engineMessengerProvider.get()
        // The cast throws ClassCastException if the shared provider yields something other than
        // Authentication.
        val authentication = AuthenticationProvider.AuthenticationProviderHolder.instance.get() as Authentication
        val scope = activity.lifecycleScope
        return FelisAuthenticationBinding(activity, scope, engineMessenger, authentication)
    }
}
