/*
 * Single-argument callback whose branch is picked by kind; target and message are cast to the
 * types that branch expects, so a kind paired with the wrong objects throws ClassCastException.
 */
package app.rewards

import app.factory.AdEvents
import app.inventory.ads.FelisInventoryBinding as AdsInventoryBinding
import app.lazy.LogUtils
import com.ixtenix.engine.gamewall.GameWallBindingImpl
import com.ixtenix.engine.inventory.InventoryResult
import java.io.OutputStream

class CallbackDispatcher(val kind: Int, val target: Any) : Function1<Any?, Unit> {
    override fun invoke(message: Any?) {
        when (kind) {
            0 -> {
                message as String
                LogUtils.getLogger()
                (target as GameWallBindingImpl).logMarker
                return
            }
            // Reports a rewarded ad closed without a reward: tracks the close, then tells the
            // engine the dialog was cancelled before sending an error result for providerId with
            // loaded set to false.
            1 -> {
                val providerId = message as String
                val binding = target as AdsInventoryBinding
                binding.appStateMetadataTracker.track(AdEvents.AdEventType.REWARDED_CLOSED)
                val e = binding.engineMessenger
                e.sendMessage("NativeInterface", "_NativeDialogCancelled", "")
                val result = InventoryResult("error", providerId, false)
                e.sendMessage("NativeInterface", "_OnRewardedAdClosed", binding.jsonParser.toJson<InventoryResult>(InventoryResult::class.java, result))
                return
            }
            else -> {
                val s = target as String
                val outputStream = message as OutputStream
                // use closes the stream even if the write throws.
                outputStream.use { it.write(s.toByteArray(Charsets.UTF_8)) }
                return
            }
        }
    }
}
