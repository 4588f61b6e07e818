package analytics

import ads.settings.ConsentStatusCallback
import androidx.lifecycle.lifecycleScope
import app.compliance.callbacks.ComplianceImpl
import app.config3.Analytics
import app.config3.ConfigResult
import app.device.AdvertisingIdManager
import app.device.EnvironmentInfo
import app.inventory.ads.AdsInventoryBinding
import billing.core.PaidConfigHandler
import billing.core.PaidStateConfigUpdate
import billing.core.PaidUserConfigCoroutine
import com.ixtenix.felis.ui.webview.WebViewFragment
import kotlinx.coroutines.launch

/**
 * kind selects the handler, and target is cast to the type that handler expects; a mismatch throws
 * ClassCastException.
 */
internal class CallbackFunction(
    private val kind: Int,
    private val target: Any
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                (value as Analytics).let { config ->
                    (target as O7AnalyticsTracker).o7AnalyticsConfig = config
                }
            }
            1 -> {
                (value as ConfigResult).let { configResult ->
                    (target as PaidConfigHandler).let { handler ->
                        if (configResult == ConfigResult.Empty) {
                            handler.scope.launch(block = PaidUserConfigCoroutine(handler as PaidConfigHandler))
                        } else if (configResult == ConfigResult.Success) {
                            handler.scope.launch(block = PaidStateConfigUpdate(handler))
                        }
                    }
                }
            }
            2 -> {
                (value as ConsentStatusCallback).let { callback ->
                    (target as ComplianceImpl).let { compliance ->
                        compliance.firstUpdate.set(true)
                        callback.onStop()
                    }
                }
            }
            3 -> {
                (value as String).let { url ->
                    val fragment = target as WebViewFragment
                    if (url.startsWith("file:///")) {
                        throw WebViewFragment.WebViewException("File with pathname '$url' not found in the asset folder")
                    }
                    // Throws NullPointerException if binding is null.
                    val binding = fragment.binding!!
                    // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the hidden web view keeps its
                    // layout space.
                    binding.errorView.visibility = 0
                    fragment.getWebView().visibility = 4
                }
            }
            4 -> {
                (value as vj.f_2).let { event ->
                    (target as AdsInventoryBinding).let { binding ->
                        binding.bannerJob = binding.activity.lifecycleScope.launch(block = AdsInventoryBinding.BannerSizeObserver(event, binding))
                    }
                }
            }
            else -> {
                (value as EnvironmentInfo.Listener).let { listener ->
                    (target as AdvertisingIdManager).let { manager ->
                        manager.advertisingIdInfo
                        // The listener is notified only after advertisingIdInfo has been read.
                        listener.onUpdated()
                    }
                }
            }
        }
        // Every branch returns Unit.
        return Unit
    }
}
