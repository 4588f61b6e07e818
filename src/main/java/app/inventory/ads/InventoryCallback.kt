/*
 * Adapts a two-argument function into an action chosen by kind. Only kind 0 is handled: it reports
 * an interstitial close to the tracker and the engine, and every other kind throws
 * IllegalArgumentException.
 */
package app.inventory.ads

import app.factory.AdEvents
import com.ixtenix.engine.inventory.InventoryResult

/**
 * kind 0 treats target as FelisInventoryBinding, and any other kind treats it as
 * SelsaNixBindingImpl. A mismatched target throws ClassCastException.
 */
class InventoryCallback(private val kind: Int, private val target: Any) : (Any?, Any?) -> Any? {
    /**
     * Arguments arrive untyped. For kind 0 they must be a String provider id and a Boolean, or the
     * casts throw ClassCastException.
     */
    override fun invoke(providerId: Any?, causedBySkip: Any?): Any? {
        when (kind) {
            0 -> {
                providerId as String
                causedBySkip as Boolean
                val binding = target as FelisInventoryBinding
                binding.appStateMetadataTracker.track(AdEvents.AdEventType.INTERSTITIAL_CLOSED)
                // The close is always reported with status "success" and the provider id,
                // serialized to JSON and sent as "_OnInterstitialAdClosed".
                val result = InventoryResult("success", providerId)
                val json = binding.jsonParser.toJson(InventoryResult::class.java, result)
                binding.engineMessenger.sendMessage("NativeInterface", "_OnInterstitialAdClosed", json)
                return Unit
            }
            else -> throw IllegalArgumentException("case $kind is not created by the program, see InventoryCallbackUnusedCases")
        }
    }
}
