/*
 * Two-argument close callback chosen by kind: kind 0 tells the game-wall plugin its icon ad
 * closed, and every other kind reports a finished rewarded ad to the engine and analytics.
 */
package app.rewards

import app.factory.AdEvents
import app.inventory.ads.FelisInventoryBinding as AdsInventoryBinding
import analytics5.AnalyticsEvent
import analytics5.AnalyticsEventType
import com.ixtenix.engine.gamewall.GameWallBindingImpl
import com.ixtenix.engine.inventory.InventoryResult

class GameWallCallback(val kind: Int, val target: Any) : Function2<String, Boolean, Unit> {
    override fun invoke(providerId: String, loaded: Boolean) {
        when (kind) {
            0 -> {
                val gameWall = this.target as GameWallBindingImpl
                gameWall.engineMessenger.sendMessage("GameWallPlugin", "OnGameWallIconAdClosed", "")
            }
            else -> {
                val binding = this.target as AdsInventoryBinding
                binding.appStateMetadataTracker.track(AdEvents.AdEventType.REWARDED_CLOSED)
                // Unlike the error path in CallbackDispatcher, the status is success and loaded is
                // passed through unchanged.
                val result = InventoryResult("success", providerId, loaded)
                val json = binding.jsonParser.toJson<InventoryResult>(InventoryResult::class.java, result)
                binding.engineMessenger.sendMessage("NativeInterface", "_OnRewardedAdClosed", json)
                // Each close also logs one rewarded-video impression with quantity 1.
                val event = AnalyticsEvent.KeyedEvent(AnalyticsEventType.REWARDED_VIDEO_IMPRESSION, "rewarded_video_view", mapOf("af_quantity" to "1"))
                binding.analytics.logTrackerEvent(event)
            }
        }
    }
}
