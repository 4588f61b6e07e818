// Stand-in for Play Games sign-in, which is not served. Registered for
// com.ixtenix.felis.authentication.Authentication (META-INF/services), found by the code's
// ServiceLoader lookup. There is no account on the device unless a test puts one there with
// addDeviceAccount; sign-in signs that account in, and without one nobody is signed in. The device
// is connected to the games service while it has an account, signed in or not.
package playgames

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.ixtenix.felis.MainActivity
import com.ixtenix.felis.authentication.Authentication
import lornetia.AuthFailureRetryCallback
import state.AuthenticationStateListener

class PlayGamesAuthentication : Authentication {

    override fun load(arg: Context) = Unit

    override fun isAvailable(): Boolean = true

    override fun isSignedIn(): Boolean = player != null

    override fun isSignOutSupported(): Boolean = true

    override fun isConnected(): Boolean = deviceAccount != null

    override fun signIn(activity: FragmentActivity) {
        player = deviceAccount
    }

    override suspend fun awaitSignIn(activity: FragmentActivity) = signIn(activity)

    override fun signOut(activity: FragmentActivity) {
        player = null
    }

    override fun onActivityResult(activity: MainActivity, requestCode: Int, resultCode: Int, data: Intent?) = Unit

    override fun handleBackPressed(activity: MainActivity): Boolean = false

    override fun addListener(lifecycleOwner: FragmentActivity, listener: Authentication.AuthenticationListener) = Unit

    override fun removeListener(listener: Authentication.AuthenticationListener) = Unit

    override fun onResume(activity: FragmentActivity) = Unit

    override fun performAction(activity: FragmentActivity, requestCode: Int, action: AuthFailureRetryCallback) = Unit

    override fun addStateListener(lifecycleOwner: FragmentActivity, listener: AuthenticationStateListener) = Unit

    override fun getPlayerId(): String? = player?.first

    override fun getPlayerDisplayName(): String? = player?.second

    override fun getErrorCode(context: Context): Int? = null

    companion object {
        /** The account sign-in would find on the device: player id to display name. */
        @Volatile private var deviceAccount: Pair<String, String>? = null
        @Volatile private var player: Pair<String, String>? = null

        fun addDeviceAccount(playerId: String, displayName: String) {
            deviceAccount = playerId to displayName
        }
    }
}
