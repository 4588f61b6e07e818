/*
 * Asks the user for dangerous permissions that service-loaded providers declare, after showing an
 * explanation first. requestDangerousPermissions collects the names, drops those already recorded
 * or granted, opens a non-cancelable explanation dialog and suspends on a deferred. When the
 * dialog's result comes back through onActivityResult, the pending names go to the system prompt.
 * onSystemRequestResult then records them, logs one event per permission and completes the
 * deferred. The launcher is registered from the lifecycle onCreate callback, so a request must not
 * run before that.
 */
package permissions.external

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import analytics3.BaseAnalytics
import app.navigation.Destination
import com.ixtenix.coloring.R
import com.ixtenix.felis.navigation.Navigation
import analytics4.AnalyticsEvent
import java.util.Locale
import java.util.ServiceLoader
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch

internal class ExternalPermissionsRequestImpl(
    private val activity: FragmentActivity,
    private val activityScope: LifecycleCoroutineScope,
    private val navigation: Navigation,
    private val analytics: BaseAnalytics,
    private val repository: ExternalPermissionsRepository,
    private val permissionExplanationFactory: PermissionExplanationFactory
) : ExternalPermissionsRequest, DefaultLifecycleObserver, Navigation.ResultHandler {

    /**
     * Assigned in onCreate and used only once the explanation dialog returns.
     */
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<Array<String>>
    /**
     * Blocks overlapping requests; the finally block resets it whether the wait completes or is
     * cancelled.
     */
    private var requestInProgress = false

    /**
     * Shared between the suspended request and the result callbacks; both fields are null when no
     * request is open.
     */
    private var pendingResult: CompletableDeferred<Unit>? = null
    private var pendingPermissions: List<String>? = null

    init {
        activity.lifecycle.addObserver(this)
    }

    /**
     * Result launchers have to be registered before the activity is started, which is why this
     * happens in onCreate.
     */
    override fun onCreate(owner: LifecycleOwner) {
        requestPermissionLauncher = activity.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            ::onSystemRequestResult
        )
        navigation.addResultListener(activity, this)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Bundle?
    ): Boolean {
        // Returning false leaves other request codes to other handlers.
        if (requestCode != PermissionRequestCodes.EXPLANATION_REQ_CODE) {
            return false
        }

        pendingPermissions?.let {
            requestPermissionLauncher.launch(it.toTypedArray())
        }
        // the result code is ignored; pending permissions are requested either way.
        return true
    }

    /**
     * The map is keyed by permission name, with true when the permission was granted.
     */
    private fun onSystemRequestResult(result: Map<String, Boolean>) {
        activityScope.launch {
            // Both granted and denied names are saved, so later calls skip them.
            repository.savePermissionsRequested(result.keys)
            result.forEach {
                analytics.logEvent(
                    AnalyticsEvent(
                        groupId = "permissions",
                        eventId = "external-permissions",
                        param1 = it.key,
                        param2 = if (it.value) "yes" else "no"
                    )
                )
            }

            pendingPermissions = null
            // Completing the deferred resumes the await in requestDangerousPermissions.
            pendingResult?.complete(Unit)
            pendingResult = null
        }
    }

    private suspend fun removeAlreadyRequestedPermissions(permissions: MutableList<String>) {
        repository.getRequestedPermissions().forEach {
            permissions.remove(it)
        }
    }

    private suspend fun removeGrantedPermissions(permissions: MutableList<String>) {
        val alreadyGranted = mutableListOf<String>()
        permissions.forEach {
            // Names found granted here are saved as requested too, so they are never asked for
            // again.
            if (ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED) {
                alreadyGranted.add(it)
            }
        }
        if (alreadyGranted.isNotEmpty()) {
            // make sure we don't ask for them anymore.
            permissions.removeAll(alreadyGranted)

            repository.savePermissionsRequested(alreadyGranted.toSet())
        }
    }

    override suspend fun requestDangerousPermissions() {
        // Throws IllegalStateException if another request is still waiting.
        check(!requestInProgress)
        // Each provider is loaded before it is queried, and distinct merges duplicates across
        // providers.
        val permissions = ServiceLoader.load(ExternalPermissionProvider::class.java).toList()
            .onEach { it.load(Unit) }
            .flatMap { it.getPermissions(activity) }
            .distinct()
            .toMutableList()

        if (permissions.isEmpty()) {
            return
        }

        // The limit is checked after merging but before filtering, so five distinct names throw
        // even if every one was asked for before.
        if (permissions.size > 4) {
            error("There are too many external permissions registered, we will spam user too much. Revisit permissions!")
        }

        removeAlreadyRequestedPermissions(permissions)

        if (permissions.isEmpty()) {
            // no point to continue, as user had already been asked for them.
            return
        }

        removeGrantedPermissions(permissions)

        if (permissions.isEmpty()) {
            // no point to continue, as user had already granted all permissions.
            return
        }

        // State is set before navigating so the dialog callback finds the pending names.
        val result = CompletableDeferred<Unit>()
        pendingResult = result
        requestInProgress = true
        pendingPermissions = permissions

        val context = permissionExplanationFactory.context

        // Generate explanation message.
        val message = with(context) {
            val builder = StringBuilder()

            builder.append(getString(R.string.fls_permission_external_explanation_description))
            builder.appendLine()
            builder.appendLine()

            val descriptionsAlreadyAdded = hashSetOf<String>()

            permissions.forEachIndexed { index, permission ->
                val permissionKey = permission.substringAfterLast('.')
                val fieldName = String.format(
                    Locale.ROOT,
                    "fls_permission_external_explanation_%s",
                    permissionKey
                ).lowercase(Locale.ROOT)
                val descriptionKey = resources.getIdentifier(
                    fieldName,
                    "string",
                    packageName
                )
                // getIdentifier returns 0 when no string resource has that name, so every
                // requested permission needs an explanation string.
                if (descriptionKey == 0) {
                    error("Explanation for permission '$permission' is missing")
                }
                val description = context.getString(descriptionKey)
                // When two permissions resolve to the same text, only the first one adds a bullet.
                if (!descriptionsAlreadyAdded.contains(description)) {
                    descriptionsAlreadyAdded.add(description)

                    builder.append("\u2022 $description")
                    builder.appendLine()
                    // A blank line separates bullets but is not added after the last index.
                    if (index < permissions.size - 1) {
                        builder.appendLine()
                    }
                }
            }

            builder.toString()
        }

        val dialog = Destination.ConfirmationDialog(
            title = context.getString(R.string.fls_permission_external_explanation_title),
            message = message,
            positiveButton = context.getString(R.string.fls_permission_external_explanation_button_positive),
            cancelable = false
        )
        // The dialog's result comes back to onActivityResult under this request code.
        navigation.navigate(dialog, PermissionRequestCodes.EXPLANATION_REQ_CODE)

        // wait for system permission prompt to be done and to complete.
        try { result.await() } finally { requestInProgress = false }
    }
}
