/*
 * Runs a permission flow made of dialog screens, a system permission prompt reached by deep link,
 * and the app's settings page, and reports each outcome to a PermissionDialogListener. Each step
 * that leaves the screen first stores its request in pendingRequest. navigationListener then
 * matches the returned request code, clears pendingRequest and calls the matching listener method.
 * The settings step instead suspends a coroutine until the activity resumes. navigation and
 * listener are lateinit, so both must be set before any step or result runs.
 */
package com.ixtenix.felis.permissions

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.savedstate.SavedStateRegistry
import com.ixtenix.coloring.R
import com.ixtenix.felis.navigation.Navigation
import com.ixtenix.felis.permissions.PermissionRequester.PermissionRequest
import app.navigation.Destination
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import app.lazy.LogUtils
import app.links.ResumeObserver
import app.permissions.PermissionDialogFragmentArgs
import app.permissions.PermissionRequestCodes.REQ_CODE_AFTER_DENY_DIALOG
import app.permissions.PermissionRequestCodes.REQ_CODE_EXPLANATION_DIALOG
import app.permissions.PermissionRequestCodes.REQ_CODE_FIX_IT_DIALOG
import app.permissions.PermissionRequestCodes.REQ_CODE_SYSTEM_PERMISSION

class PermissionDialogController: SavedStateRegistry.SavedStateProvider {
    lateinit var navigation: Navigation
    lateinit var listener: PermissionDialogListener
    /**
     * Holds the request whose dialog or prompt is in flight; while it is null, navigationListener
     * ignores every result.
     */
    var pendingRequest: PermissionRequest? = null
    /**
     * True only while openSystemSettings waits for the user to come back from the settings page.
     */
    var applicationSettingsOpened = false

    val navigationListener: Navigation.ResultHandler = object: Navigation.ResultHandler {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Bundle?): Boolean {
            // Returning false leaves the result to other handlers; that happens when nothing is
            // pending or the request code is unknown.
            val request: PermissionRequest = pendingRequest ?: return false

            when(requestCode) {
                REQ_CODE_EXPLANATION_DIALOG -> {
                    LogUtils.getLogger()
                    // Cleared before the listener call, so a listener that starts a new step can
                    // set its own pending request without it being wiped afterwards.
                    pendingRequest = null
                    listener.onExplanationDismissed(request)
                }
                REQ_CODE_FIX_IT_DIALOG -> {
                    // Only result code 1, the settings button, opens the settings; any other value
                    // does not.
                    val openSettings = resultCode == 1
                    LogUtils.getLogger()
                    pendingRequest = null
                    listener.onFixItResult(request, openSettings, true)
                }
                REQ_CODE_SYSTEM_PERMISSION -> {
                    LogUtils.getLogger()
                    // checkNotNull throws IllegalStateException if the prompt returns no data; a
                    // missing "granted" key counts as denied.
                    val hasData = checkNotNull(data).getBoolean("granted", false)
                    pendingRequest = null
                    listener.onSystemPermissionResult(request, hasData)
                }
                REQ_CODE_AFTER_DENY_DIALOG -> {
                    LogUtils.getLogger()
                    pendingRequest = null
                    listener.onAfterDenyDismissed(request)
                }
                else -> return false
            }
            // Reached only for the four known codes, telling navigation the result was consumed.
            return true
        }
    }

    override fun saveState(): Bundle {
        // bundleOf accepts only values a Bundle can hold, so PermissionRequest must be such a type
        // or saving throws.
        return bundleOf(
            "pendingRequest" to pendingRequest,
            "applicationSettingsOpened" to applicationSettingsOpened
        )
    }

    fun showFixItDialog(request: PermissionRequest) {
        // The dialog opens only when the permission has a text id; a missing icon id becomes 0.
        request.permission.textId?.let { textId ->
            val args = PermissionDialogFragmentArgs(
                textId = textId,
                iconDrawableId = request.permission.iconDrawableId ?: 0,
                positiveButtonId = R.string.fls_common_settings,
                cancelButtonId = R.string.fls_common_cancel
            ).toBundle()
            LogUtils.getLogger()
            // Set before navigating so the result handler can match the dialog's answer to this
            // request.
            pendingRequest = request
            navigation.navigate(
                R.id.felis_navigation_permissions,
                true,
                args,
                REQ_CODE_FIX_IT_DIALOG
            )
        } ?: run {
            LogUtils.getLogger()
            // With no text to show, no dialog opens. The listener is told not to open the settings,
            // and listenerNotified is false.
            listener.onFixItResult(request, openSettings = false, listenerNotified = false)
        }
    }

    fun requestSystemPermission(context: Context, request: PermissionRequest) {
        LogUtils.getLogger()
        pendingRequest = request
        // The deep link comes from a string resource whose {manifestPermission} placeholder is
        // replaced with the request's manifest permission name.
        val uri = context.getString(R.string.felis_navigation_permissions_system)
            .replace("{manifestPermission}", request.permission.manifestPermission)
        navigation.navigate(Destination.DeepLink(uri, true), REQ_CODE_SYSTEM_PERMISSION)
    }

    /**
     * Open system settings.
     * This will open application settings and the listener will be notified when
     * user gets back from system settings.
     */
    fun openSystemSettings(coroutineScope: LifecycleCoroutineScope, activity: FragmentActivity, request: PermissionRequest) {
        // Runs in the lifecycle scope, so if that scope is cancelled during the wait, the lines
        // after it never run and the listener is not told.
        coroutineScope.launch {
            LogUtils.getLogger()
            pendingRequest = request
            applicationSettingsOpened = true
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:${activity.packageName}")
            )
            // These flags start settings in its own task, keep it off the back stack once left,
            // and out of the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            // fix is false when no activity handles the settings intent; then there is no wait and
            // the listener hears back at once.
            val fix = try {
                activity.startActivity(intent)
                true
            } catch (ex: ActivityNotFoundException) {
                LogUtils.getLogger()
                false
            }

            if (fix) {
                // Suspend until the activity is resumed again after returning from the settings screen
                suspendCancellableCoroutine<Unit> { continuation ->
                    val shouldAddObserverImmediately = Ref.BooleanRef()
                    // True when the activity is not yet resumed at this point; the flag and the
                    // continuation go to ResumeObserver, the only holder of the continuation.
                    shouldAddObserverImmediately.element = !activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                    activity.lifecycle.addObserver(ResumeObserver(shouldAddObserverImmediately, activity, continuation))
                }
            }
            applicationSettingsOpened = false
            LogUtils.getLogger()
            // Called on both paths, including when the settings page could not be opened.
            listener.onSettingsReturned(request)
        }
    }

    /**
     * Receives every outcome together with the request its step was started with; onFixItResult
     * and onSettingsReturned can also arrive without any screen having been shown.
     */
    interface PermissionDialogListener {

        fun onExplanationDismissed(request: PermissionRequest)
        fun onAfterDenyDismissed(request: PermissionRequest)
        fun onSystemPermissionResult(request: PermissionRequest, hasPermission: Boolean)
        fun onSettingsReturned(request: PermissionRequest)
        fun onFixItResult(request: PermissionRequest, openSettings: Boolean, listenerNotified: Boolean)
    }
}
