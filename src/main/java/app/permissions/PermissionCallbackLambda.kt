package app.permissions

import app.factory.AdEvents
import app.inventory.ads.FelisInventoryBinding as AdsInventoryBinding
import app.selsanix.SelsaNixBindingImpl
import com.ixtenix.engine.inventory.InventoryResult

/**
 * Tells the engine that the interstitial was closed with an error.
 */
internal fun AdsInventoryBinding.interstitialClosedCallback(): (String) -> Unit = { providerId ->
    appStateMetadataTracker.track(AdEvents.AdEventType.INTERSTITIAL_CLOSED)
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

/**
 * The merged callback class that the engine ad binding (kind 1, an interstitial that failed to
 * show) and the news binding (kind 2) create; value is the ad provider id.
 */
internal class PermissionCallbackLambda(private val kind: Int, private val target: Any) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            1 -> (target as AdsInventoryBinding).interstitialClosedCallback()(value as String)
            else -> (target as SelsaNixBindingImpl).newsNotReadyCallback()(value as String)
        }
        return Unit
    }
}
