package app.permissions

import com.ixtenix.felis.permissions.PermissionRequest
import com.ixtenix.felis.permissions.PermissionRequester

// Moved verbatim out of PermissionCallbackLambda.kt: nothing calls it, and the
// PermissionRequester.Callback and Result it names exist nowhere in the tree.

/**
 * Reports the given permission as available to request.
 */
internal fun availableToRequestCallback(permissionRequest: PermissionRequest): (PermissionRequester.Callback) -> Unit =
    { callback ->
        callback.onResult(PermissionRequester.Result(permissionRequest, PermissionState.AVAILABLE_TO_REQUEST, true))
    }
