/*
 * Bridges the engine's permission calls to a PermissionRequesterImpl and sends results back
 * through EngineMessenger to "NativeInterface". bind must run first: it attaches the activity,
 * registers this object as the result listener, wires the dialog controller into navigation and
 * restores any pending request from saved state. The request methods build a PermissionRequest
 * marked as crucial or optional and pass it to the requester. Outcomes arrive in
 * onPermissionResult as a JSON map from permission id to state ordinal. getPermissionState blocks
 * the calling thread.
 */
package engine.permissions.binding

import android.os.Build
import androidx.fragment.app.FragmentActivity
import app.engine.EngineMessenger
import app.navigation3.requireNavigation
import androidx.core.os.BundleCompat
import com.ixtenix.engine.permissions.PermissionsBinding
import com.ixtenix.felis.permissions.Permission
import com.ixtenix.felis.permissions.PermissionRequester
import com.ixtenix.felis.permissions.PermissionRequesterImpl
import injection.JsonSerializer
import java.util.Locale
import kotlinx.coroutines.runBlocking
import reporting.ErrorReporter

/**
 * Implementation of Engine PermissionsBinding.
 */
class NativePermissionsBinding(
    private val engineMessenger: EngineMessenger,
    private val permissionRequester: PermissionRequesterImpl,
    private val jsonParser: JsonSerializer
) : PermissionsBinding, PermissionRequester.PermissionResultListener {

    /**
     * Each result becomes a single-entry map. For example, id "x" with a state whose ordinal is 2
     * is sent as {"x":2}. The engine therefore depends on the enum's declaration order.
     */
    override fun onPermissionResult(result: PermissionRequester.PermissionRequestResult) {
        val valueMap = IntegerValueMap().apply {
            put(result.permission.id, result.permissionState.ordinal)
        }

        val jsonContent = jsonParser.toJson(
            Map::class.java,
            valueMap
        )

        engineMessenger.sendMessage(
            "NativeInterface",
            "_OnPermissionRequestResult",
            jsonContent
        )

        // This second message has an empty payload and always follows the result message.
        if (!result.wasDialogShown) {
            engineMessenger.sendMessage(
                "NativeInterface",
                "_NativeDialogCancelled",
                ""
            )
        }
    }

    /**
     * isOpenSettingsEnabled maps to showFixItDialog and isRecommendedFlowAllowed maps to
     * showExplanationDialogs.
     */
    override fun requestCrucialPermission(
        permissionId: String,
        isOpenSettingsEnabled: Boolean,
        isRecommendedFlowAllowed: Boolean
    ) {
        ErrorReporter.recordTaggedBreadcrumb("PermissionsBinding", "requestCrucialPermission")
        val permission = Permission.fromId(permissionId)

        val permissionRequest = PermissionRequester.PermissionRequest(
            permission = permission,
            isPermissionCrucial = true,
            showFixItDialog = isOpenSettingsEnabled,
            showExplanationDialogs = isRecommendedFlowAllowed,
        )

        permissionRequester.requestPermission(permissionRequest)
    }

    /**
     * Same as the crucial request, except isPermissionCrucial is false.
     */
    override fun requestOptionalPermission(
        permissionId: String,
        isOpenSettingsEnabled: Boolean,
        isRecommendedFlowAllowed: Boolean
    ) {
        ErrorReporter.recordTaggedBreadcrumb("PermissionsBinding", "requestOptionalPermission")
        val permission = Permission.fromId(permissionId)

        val permissionRequest = PermissionRequester.PermissionRequest(
            permission = permission,
            isPermissionCrucial = false,
            showFixItDialog = isOpenSettingsEnabled,
            showExplanationDialogs = isRecommendedFlowAllowed,
        )

        permissionRequester.requestPermission(permissionRequest)
    }

    override fun requestPermissionViaSystemSettings(permissionId: String) {
        ErrorReporter.recordTaggedBreadcrumb(
            "PermissionsBinding", "requestPermissionViaSystemSettings"
        )
        val permission = Permission.fromId(permissionId)

        val permissionRequest = PermissionRequester.PermissionRequest(permission)

        // activity and scope are set by bind, which must run first.
        val activity = permissionRequester.activity
        val lifecycleScope = permissionRequester.scope
        // Opens system settings directly through the dialog controller and skips
        // requester.requestPermission.
        permissionRequester.dialogController.openSystemSettings(
            lifecycleScope,
            activity,
            request = permissionRequest
        )
    }

    override fun getPermissionState(permissionId: String): Int {
        ErrorReporter.recordTaggedBreadcrumb("PermissionsBinding", "getPermissionState")
        val permission = Permission.fromId(permissionId)

        // runBlocking blocks the caller until checkPermission completes. The returned ordinal uses
        // the same encoding as the result messages.
        return runBlocking {
            permissionRequester.checkPermission(permission)
        }.ordinal
    }

    override fun bind(activity: FragmentActivity) {
        // Throws IllegalStateException if a listener is already set, so binding twice without
        // clearing it fails.
        check(permissionRequester.listener == null)
        permissionRequester.let {
            it.activity = activity
            it.listener = this

            // attach UI elements
            val navigation = activity.requireNavigation()
            navigation.navigateTo(it.navigator)

            val dialogController = it.dialogController
            dialogController.navigation = navigation
            dialogController.listener = it

            // restore save state
            val savedStateRegistry = activity.savedStateRegistry

            val bindingId = "PermissionBinding"
            // Produces "PermissionDialogControllerPendingRequest_PermissionBinding". The same key
            // is used both to consume and to register, so the state restored here matches what the
            // controller saved.
            val key =
                String.format(Locale.ROOT, "PermissionDialogControllerPendingRequest_%s", bindingId)
            // Returns null when nothing was saved, and removes the entry so it is consumed only
            // once.
            val savedState = savedStateRegistry.consumeRestoredStateForKey(key)

            if (savedState != null) {
                dialogController.apply {
                    // Below API 33 the deprecated untyped getParcelable is used, and BundleCompat
                    // is used from API 33 on.
                    pendingRequest = if (Build.VERSION.SDK_INT < 33) {
                        @Suppress("DEPRECATION")
                        savedState.getParcelable("pendingRequest")
                    } else {
                        BundleCompat.getParcelable(savedState, "pendingRequest", PermissionRequester.PermissionRequest::class.java)
                    }
                    applicationSettingsOpened =
                        savedState.getBoolean("applicationSettingsOpened")
                }
            }

            // save pendingRequest and applicationSettingsOpened whenever the Bundle is saved.
            savedStateRegistry.registerSavedStateProvider(key, dialogController)

            // If the activity was recreated while the user was in app settings, the pending
            // request is finished now and then cleared so it is not replayed on the next bind.
            if (dialogController.applicationSettingsOpened &&
                dialogController.pendingRequest != null
            ) {
                it.onSettingsReturned(dialogController.pendingRequest!!)

                dialogController.apply {
                    applicationSettingsOpened = false
                    pendingRequest = null
                }
            }

            // The navigation result listener is added last, after the pending state has been
            // restored and handled.
            navigation.addResultListener(activity, dialogController.navigationListener)
        }
    }
}
