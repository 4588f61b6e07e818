/*
 * Builds the game center binding for an activity from that activity, its lifecycle scope, the
 * engine messenger, the shared Authentication instance and the registered game center. Each get
 * call constructs a new binding and calls every provider again.
 */
package app.di3

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.engine.EngineMessenger
import com.ixtenix.felis.authentication.Authentication
import gamecenter.FelisGameCenterBinding
import gamecenter2.GameCenterRegistry
import dagger.internal.Factory
import javax.inject.Provider

class AuthenticatedViewModelProvider constructor(
    val activityProvider: Factory<*>,
    val engineMessengerProvider: Provider<EngineMessenger>
) : Factory<Any?> {

    @Suppress("RedundantGetter")
    override fun get(): Any? {
        val activity = activityProvider.get() as FragmentActivity
        val engineMessenger = engineMessengerProvider.get()
        // Authentication comes from the holder's single provider rather than from a constructor
        // argument, and the cast throws ClassCastException if that provider returns another type.
        val authentication = AuthenticationProvider.AuthenticationProviderHolder.instance.get() as Authentication
        val scope = activity.lifecycleScope
        // The registered game center wrapped in its sign-in checks, null when none is registered.
        val gameCenter = GameCenterRegistry.gameCenterLoader(activity)()
        return FelisGameCenterBinding(activity, scope, engineMessenger, authentication, gameCenter)
    }
}
