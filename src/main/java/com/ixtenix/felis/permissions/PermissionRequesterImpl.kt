/*
 * Runs one permission request from start to finish and reports the outcome to the native listener.
 * It reads the current state, then either answers at once or shows a fix-it dialog, an explanation
 * dialog or the system prompt. Dialog and system callbacks come back into this object and end in
 * notifyResult. Request counts and the granted flag are kept in the repository and read again on
 * later calls. activity must be assigned before any request or check runs, and listener must be
 * set before the first result is delivered.
 */
package com.ixtenix.felis.permissions

import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import analytics3.BaseAnalytics
import engine.permissions.binding.NativePermissionsBinding
import com.ixtenix.coloring.R
import com.ixtenix.felis.permissions.PermissionRequester.PermissionRequest
import com.ixtenix.felis.permissions.PermissionRequester.PermissionRequestResult as PermissionResult
import felis.component.ServiceLocator
import analytics4.AnalyticsEvent
import java.util.Locale
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.permissions.PermissionDialogFragmentArgs
import app.permissions.PermissionRepository
import app.permissions.PermissionState
import app.permissions.setSystemPermissionGranted
import app.permissions.PermissionRequestCodes.REQ_CODE_AFTER_DENY_DIALOG
import app.permissions.PermissionRequestCodes.REQ_CODE_EXPLANATION_DIALOG
import app.permissions.SystemPermissionNavigator

class PermissionRequesterImpl(
    val dialogController: PermissionDialogController,
    private val repository: PermissionRepository,
    private val analytics: BaseAnalytics,
    val scope: LifecycleCoroutineScope
) : PermissionRequester, PermissionDialogController.PermissionDialogListener {

    /**
     * lateinit, so any request, check or callback that runs before this is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activity: FragmentActivity
    /**
     * Nullable, but notifyResult dereferences it with !!, so a result delivered while it is null
     * throws a NullPointerException.
     */
    var listener: NativePermissionsBinding? = null
    val navigator = SystemPermissionNavigator()

    /**
     * Closes the navigator session opened by navigate before the listener runs, then calls the
     * given block with the listener as its receiver.
     */
    private fun notifyResult(result: NativePermissionsBinding.() -> Unit) {
        navigator.onClose()
        result(listener!!)
    }

    /**
     * Branch order matters: a granted permission is reported even past the limit. For example, a
     * non-crucial request with a stored count of 3 and afterXRequestCount 3 returns the current
     * state without any prompt.
     */
    override fun requestPermission(request: PermissionRequest, afterXRequestCount: Int) {
        scope.launch {
            val permission = request.permission

            val state = checkPermission(permission)

            when {
                state == PermissionState.GRANTED -> {
                    notifyResult { onPermissionResult(PermissionResult(permission, state, false)) }
                }

                // Non-crucial permissions are not requested again once the request limit is reached
                !request.isPermissionCrucial &&
                        ((repository.requestCounts[permission.name] ?: 0) >= afterXRequestCount) -> {
                    notifyResult { onPermissionResult(PermissionResult(permission, state, false)) }
                }

                // Reached only if the permission is not granted and the request is crucial or
                // still under the limit. The fix-it dialog needs both isPermissionCrucial and
                // showFixItDialog; otherwise the blocked state is reported as is.
                state == PermissionState.NOT_AVAILABLE_TO_REQUEST -> {
                    if (request.isPermissionCrucial && request.showFixItDialog) {
                        navigator.navigate(null, null)

                        // Each branch that shows UI or the system prompt increments the stored
                        // count, which feeds the limit check on the next call.
                        repository.incrementRequestCount(permission)
                        dialogController.showFixItDialog(request)
                    } else {
                        notifyResult { onPermissionResult(PermissionResult(permission, state, false)) }
                    }
                }

                // With no dialog text, the code skips the dialog and calls the controller
                // listener's onExplanationDismissed directly, as if the dialog had been closed.
                request.showExplanationDialogs -> {
                    navigator.navigate(null, null)

                    repository.incrementRequestCount(permission)
                    val dialogTextId = permission.dialogTextId
                    if (dialogTextId != null) {
                        val args = PermissionDialogFragmentArgs(
                            textId = dialogTextId,
                            iconDrawableId = permission.iconDrawableId ?: 0,
                            positiveButtonId = R.string.fls_common_ok,
                            cancelButtonId = 0).toBundle()

                        dialogController.pendingRequest = request
                        dialogController.navigation.navigate(
                            R.id.felis_navigation_permissions,
                            true,
                            args,
                            REQ_CODE_EXPLANATION_DIALOG)
                    } else {
                        dialogController.listener.onExplanationDismissed(request)
                    }
                }

                else -> {
                    navigator.navigate(null, null)

                    repository.incrementRequestCount(permission)
                    dialogController.requestSystemPermission(activity, request)
                }
            }
        }
    }

    /**
     * Both repository writes run on the storage dispatcher before any branching. Because the
     * system request count is incremented first, isDontAskAgain below sees a count of at least 1.
     */
    override fun onSystemPermissionResult(request: PermissionRequest, granted: Boolean) {
        scope.launch {
            val permission = request.permission

            withContext(repository.storageDispatcher) {
                repository.increaseSystemPermissionRequestCount(permission)
            }
            withContext(repository.storageDispatcher) {
                repository.setSystemPermissionGranted(permission, granted)
            }

            // param2 is "allow" on grant and null on denial.
            analytics.logEventIfActive(
                AnalyticsEvent(
                    groupId = "permissions",
                    eventId = "privacy-permission",
                    alwaysEnabled = true,
                    param1 = permission.id.lowercase(Locale.ROOT),
                    param2 = if (granted) "allow" else null,
                    immediate = true))

            if (granted) {
                notifyResult {
                    onPermissionResult(PermissionResult(permission, PermissionState.GRANTED, true))
                }
            } else {
                // A denial that leaves no rationale to show is treated as permanent. It leads to
                // the fix-it dialog, or to NOT_AVAILABLE_TO_REQUEST.
                val isDontAskAgain = isDontAskAgain(permission)
                if (isDontAskAgain) {
                    if (request.showFixItDialog) {
                        dialogController.showFixItDialog(request)
                    } else {
                        notifyResult {
                            onPermissionResult(PermissionResult(permission, PermissionState.NOT_AVAILABLE_TO_REQUEST, true))
                        }
                    }
                } else {
                    if (request.showExplanationDialogs) {
                        // The after-deny dialog uses explanationTextId, while the pre-prompt
                        // dialog uses dialogTextId.
                        val dialogTextId = permission.explanationTextId
                        if (dialogTextId != null) {
                            val args = PermissionDialogFragmentArgs(
                                textId = dialogTextId,
                                iconDrawableId = permission.iconDrawableId ?: 0,
                                positiveButtonId = R.string.fls_common_ok,
                                cancelButtonId = 0).toBundle()

                            dialogController.pendingRequest = request
                            dialogController.navigation.navigate(
                                R.id.felis_navigation_permissions,
                                true,
                                args,
                                REQ_CODE_AFTER_DENY_DIALOG)
                        } else {
                            // Without text, the code skips straight to the after-deny handling,
                            // which reports AVAILABLE_TO_REQUEST.
                            dialogController.listener.onAfterDenyDismissed(request)
                        }
                    } else {
                        notifyResult {
                            onPermissionResult(PermissionResult(permission, PermissionState.AVAILABLE_TO_REQUEST, true))
                        }
                    }
                }
            }
        }
    }

    /**
     * Declining settings reports NOT_AVAILABLE_TO_REQUEST, with systemSettingsNavigationFlag
     * passed through as the result's third value.
     */
    override fun onFixItResult(request: PermissionRequest, openSettings: Boolean, systemSettingsNavigationFlag: Boolean) {
        if (openSettings) {
            dialogController.openSystemSettings(scope, activity, request)
        } else {
            notifyResult {
                onPermissionResult(
                    PermissionResult(request.permission, PermissionState.NOT_AVAILABLE_TO_REQUEST, systemSettingsNavigationFlag))
            }
        }
    }

    /**
     * The state is read fresh after the user returns from settings, since they may have changed
     * the permission there.
     */
    override fun onSettingsReturned(request: PermissionRequest) {
        scope.launch {
            val state = checkPermission(request.permission)

            notifyResult { onPermissionResult(PermissionResult(request.permission, state, false)) }
        }
    }

    /**
     * A forced value skips checkSelfPermission. For example, WRITE_EXTERNAL_STORAGE on SDK 29
     * (above P) gives true, so GRANTED. On SDK 28 the forced value is null, so the system is
     * asked. CAMERA without camera support gives false, which moves on to the revocation and
     * don't-ask-again checks.
     */
    override suspend fun checkPermission(permission: Permission): PermissionState {
        val currentActivity = activity

        // A non-null value decides the result without asking the system
        val forcedResult = when (permission) {
            Permission.CAMERA ->
                if (!ServiceLocator.environmentInfo.getDeviceInfo().isFeatureSupported("camera")) false else null
            Permission.WRITE_EXTERNAL_STORAGE_PRE_TIRAMISU ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) true else null
            Permission.WRITE_EXTERNAL_STORAGE ->
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) true else null
            else -> null
        }

        val granted = forcedResult
            ?: (ContextCompat.checkSelfPermission(currentActivity,
                permission.manifestPermission) == PackageManager.PERMISSION_GRANTED)

        if (granted) {
            return PermissionState.GRANTED
        }

        // Permission was granted at system level by an old request, but is no longer granted
        if (withContext(repository.storageDispatcher) { repository.isSystemPermissionGranted(permission) }) {
            // Clearing the stored counts means requestPermission counts requests again from the
            // revocation onward, not from the old history. The flag is then cleared so this reset
            // runs only once per revocation.
            withContext(repository.storageDispatcher) { repository.resetAllCounts(permission) }
            withContext(repository.storageDispatcher) { repository.setSystemPermissionGranted(permission, false) }
        }

        // At this point the permission is not granted, so the choice is only whether the system
        // may still prompt.
        return if (isDontAskAgain(permission)) {
            PermissionState.NOT_AVAILABLE_TO_REQUEST
        } else {
            PermissionState.AVAILABLE_TO_REQUEST
        }
    }

    /**
     * Once the explanation is closed, the flow goes on to the system prompt.
     */
    override fun onExplanationDismissed(request: PermissionRequest) {
        dialogController.requestSystemPermission(activity, request)
    }

    /**
     * Closing the after-deny dialog ends the flow. The permission can still be requested later,
     * and the third value is true because the system prompt was shown.
     */
    override fun onAfterDenyDismissed(request: PermissionRequest) {
        notifyResult {
            onPermissionResult(PermissionResult(request.permission, PermissionState.AVAILABLE_TO_REQUEST, true))
        }
    }

    /**
     * The count check is needed because shouldShowRequestPermissionRationale also returns false
     * before the first prompt. A count of 0 gives false whatever the rationale. A count of 1 with
     * no rationale gives true.
     */
    private suspend fun isDontAskAgain(permission: Permission): Boolean {
        return withContext(repository.storageDispatcher) { repository.getSystemPermissionRequestCount(permission) } > 0 &&
                !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.manifestPermission)
    }
}
