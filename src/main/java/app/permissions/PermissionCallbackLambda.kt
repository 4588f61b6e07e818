package app.permissions

import app.factory.AdEvents
import app.inventory.ads.AdsInventoryBinding
import app.selsanix.SelsaNixBindingImpl
import com.ixtenix.engine.inventory.InventoryResult
import com.ixtenix.felis.permissions.PermissionRequest
import com.ixtenix.felis.permissions.PermissionRequester

/**
 * Reports the given permission as available to request.
 */
internal fun availableToRequestCallback(permissionRequest: PermissionRequest): (PermissionRequester.Callback) -> Unit =
    { callback ->
        callback.onResult(PermissionRequester.Result(permissionRequest, PermissionState.AVAILABLE_TO_REQUEST, true))
    }

/**
 * Tells the engine that the interstitial was closed with an error.
 */
internal fun AdsInventoryBinding.interstitialClosedCallback(): (String) -> Unit = { providerId ->
    adEvents.onEvent(AdEvents.Event.INTERSTITIAL_CLOSED)
    val messenger = engineMessenger
    messenger.sendMessage("NativeInterface", "_NativeDialogCancelled", "")
    val result = InventoryResult("error", providerId)
    messenger.sendMessage("NativeInterface", "_OnInterstitialAdClosed", jsonParser.toJson(InventoryResult::class.java, result))
}

/**
 * Tells the engine that no news is ready.
 */
internal fun SelsaNixBindingImpl.newsNotReadyCallback(): (String) -> Unit = { _ ->
    engineMessenger.sendMessage("SelsaNixPlugin", "SetNewsReady", "false")
}
