/*
 * Adapts an Authentication instance to the engine's AuthenticationBinding. Player name, id,
 * availability, sign-out support and signed-in state are read straight through on every access.
 * Sign-in and sign-out are logged and then launched on the activity's lifecycle scope, where a
 * breadcrumb is recorded before Authentication is called with the activity. Construction registers
 * two listeners against the activity, so creating the binding has side effects.
 */
package app.authentication

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import app.common.ButtonType
import app.engine.EngineMessenger
import app.lazy.LogUtils
import com.ixtenix.engine.authentication.AuthenticationBinding
import com.ixtenix.felis.authentication.Authentication
import kotlinx.coroutines.launch
import org.slf4j.Marker
import org.slf4j.MarkerFactory
import reporting.ErrorReporter

class FelisAuthenticationBinding(
    private val activity: FragmentActivity,
    private val activityScope: LifecycleCoroutineScope,
    private val engineMessenger: EngineMessenger,
    private val authentication: Authentication
) : AuthenticationBinding {

    /**
     * The marker's name also serves as the breadcrumb tag in signIn and signOut.
     */
    val marker: Marker = MarkerFactory.getMarker("FelisAuthenticationBinding")

    override val playerDisplayName get() = authentication.getPlayerDisplayName()
    override val playerId get() = authentication.getPlayerId()
    override val isAvailable get() = authentication.isAvailable()
    override val isSignOutSupported get() = authentication.isSignOutSupported()

    init {
        val authenticationListener = NoOpAuthenticationListener()
        val stateListener = ButtonType()
        authentication.addListener(activity, authenticationListener)
        authentication.addStateListener(activity, stateListener)
    }

    override fun isSignedIn() = authentication.isSignedIn()

    override fun signIn() {
        LogUtils.getLogger().debug(marker, "signIn")
        // Returns at once; the sign-in runs later in the coroutine and does not start if the
        // lifecycle scope is already cancelled.
        activityScope.launch {
            ErrorReporter.recordTaggedBreadcrumb(marker.name, "signIn")
            authentication.signIn(activity)
        }
    }

    override fun signOut() {
        LogUtils.getLogger().debug(marker, "signOut")
        activityScope.launch {
            ErrorReporter.recordTaggedBreadcrumb(marker.name, "signOut")
            authentication.signOut(activity)
        }
    }
}
