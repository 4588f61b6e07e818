package usersupport

import android.content.pm.ActivityInfo
import android.content.pm.PackageManager

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import app.navigation.Destination
import app.navigation3.requireNavigation
import app.util.getPackageInfoCompat
import app.config3.ConfigResult

import com.ixtenix.felis.core.config.Config

import dialogs.NativeBridge

import kotlin.jvm.internal.FunctionAdapter as g_2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.Function as b_2
import supporthelper.UserSupportHelper as UserSupportRepository

/**
 * Class providing functions to show a dialog, observe changes of the message status and show
 * the support center in a web view.
 *
 * @property repository [UserSupportRepository] stores and returns the pending message status and resolves the center url.
 * @property activity [FragmentActivity] is used for navigation, reading the package info and observing [Config.getConfigState].
 * @property config Used to retrieve the remote config
 * @property scope [CoroutineScope] is used for launching suspend functions that read the remote config and the message status.
 */
class UserSupportImpl(
    private val repository: UserSupportRepository,
    private val activity: FragmentActivity,
    private val config: Config,
    internal val scope: CoroutineScope
) : UserSupport {

    companion object {

        /**
         * Name passed to the web view destination when opening the support center.
         */
        const val O7UserSupportName: String = "O7UserSupport"
    }

    private var listener: NativeBridge.UserSupportListener? = null

    /**
     * Available only when the remote config has a non-blank url. A null config counts as
     * unavailable.
     */
    override suspend fun isAvailable(): Boolean {
        return !config.getUserSupport()?.url.isNullOrBlank()
    }

    override fun showDialog() {
        scope.launch {
            // The pending flag is cleared and reported before navigating to the dialog.
            storePendingMessageStatus(false)
            activity.requireNavigation().navigate(Destination.UserSupportDialog.userSupportInstance)
        }
    }

    override fun setListener(listener: NativeBridge.UserSupportListener) {
        this.listener = listener
        // The observer is bound to activity as lifecycle owner. The handler reads the listener
        // field at notification time, so the latest listener set is used.
        config.getConfigState().observe(
            activity, ChangeObserver<ConfigResult> {
                // Only a loaded config triggers a re-check; other states are ignored.
                if (it is ConfigResult.Success) scope.launch { handleConfigPendingMessageStatus() }
            }
        )
    }

    override suspend fun loadMessages(): Boolean {
        return repository.getPendingStatus()
    }

    override fun showCenter() {
        scope.launch {
            storePendingMessageStatus(false)
            // The url lookup starts as a separate coroutine, only after the status has been
            // stored.
            scope.launch {
                getUrlAndNavigateToWebViewCenter()
            }
        }
    }

    internal suspend fun storePendingMessageStatus(value: Boolean) {
        // The write runs on the repository's dispatcher. The JavaScript call follows only after it
        // completes, back on the caller's context.
        withContext(repository.dispatcher) {
            repository.setPendingMessageStatus(value)
        }
        // Passes "true" or "false" as the argument. Skipped when no listener or owner is set.
        listener?.owner?.sendMessage("NativeInterface", "_OnUserSupportMessagePendingChange", value.toString())
    }

    internal suspend fun handleConfigPendingMessageStatus() {
        // Without a remote config, the stored status stays untouched.
        val remoteConfig = config.getUserSupport() ?: return
        val oldStatus = repository.getPendingStatus()
        // Stores and notifies only on a change, so repeated Loading states with the same flag send
        // no extra JavaScript call.
        if (remoteConfig.isNewMessagePending != oldStatus) {
            storePendingMessageStatus(remoteConfig.isNewMessagePending)
        }
    }

    private suspend fun getUrlAndNavigateToWebViewCenter() {
        val url = config.getUserSupport()?.url ?: return
        val resolveResults = repository.resolveUrl(url)
        val currentActivity = activity
        val activityInfo = currentActivity.packageManager.getPackageInfoCompat(
            currentActivity.packageName,
            PackageManager.GET_ACTIVITIES
        ).activities?.firstOrNull { it.name == currentActivity::class.java.name }
        // Falls back to sensor portrait when the activity is not listed in the package info.
        val orientation = activityInfo?.screenOrientation ?: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        activity.requireNavigation().navigate(Destination.WebView2(resolveResults, O7UserSupportName, true, false, orientation))
    }


    /**
     * Helper class to convert a lambda expression into [Observer]
     */
    private class ChangeObserver<T>(private val function: Function1<T, Unit>) : Observer<T>, g_2 {

        /**
         * Exposes the wrapped function so equals can compare observers by it.
         */
        override fun getFunctionDelegate(): b_2<*> {
            return function
        }

        override fun hashCode(): Int {
            return function.hashCode()
        }

        override fun onChanged(value: T) {
            function.invoke(value)
        }

        /**
         * Observers are equal when they wrap equal functions, which keeps equals consistent with
         * hashCode.
         */
        override fun equals(obj: Any?): Boolean {
            if (obj !is Observer<*> || obj !is g_2) {
                return false
            }
            return function == obj.functionDelegate
        }
    }
}
