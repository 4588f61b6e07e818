/*
 * Each kind casts value and target to its own types, so a pair meant for another kind throws
 * ClassCastException. Kind 0 stores an Analytics config on the tracker. Kind 1 may launch a
 * paid-config coroutine on the handler's scope, chosen by the config result. Any other kind reads
 * the manager's advertisingIdInfo and then notifies the listener.
 */
package analytics

import ads.settings.ConsentStatusCallback
import androidx.lifecycle.lifecycleScope
import app.compliance.callbacks.ComplianceImpl
import app.config3.Analytics
import app.config3.ConfigResult
import app.device.AdvertisingIdManager
import app.device.EnvironmentInfo
import app.inventory.ads.FelisInventoryBinding as AdsInventoryBinding
import billing.core.PaidConfigHandler
import billing.core.PaidStateConfigUpdate
import billing.core.PaidUserConfigCoroutine
import com.ixtenix.felis.ui.webview.WebViewFragment
import kotlinx.coroutines.launch

/**
 * The kinds 0, 1 and 5 of [CallbackFunction], moved here verbatim: no code creates them, and they
 * read a private member of O7AnalyticsTracker and types the tree does not hold (PaidConfigHandler,
 * PaidStateConfigUpdate, PaidUserConfigCoroutine, EnvironmentInfo.Listener, AdvertisingIdManager).
 */
internal class CallbackFunctionUnusedCases(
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
                            // An Empty result launches PaidUserConfigCoroutine. Success launches
                            // PaidStateConfigUpdate instead. Any other result launches nothing.
                            handler.scope.launch(block = PaidUserConfigCoroutine(handler as PaidConfigHandler))
                        } else if (configResult == ConfigResult.Success) {
                            handler.scope.launch(block = PaidStateConfigUpdate(handler))
                        }
                    }
                }
            }
            else -> {
                (value as EnvironmentInfo.Listener).let { listener ->
                    (target as AdvertisingIdManager).let { manager ->
                        manager.advertisingIdInfo
                        // The advertisingIdInfo value is read and discarded before the listener
                        // hears of the update.
                        listener.onUpdated()
                    }
                }
            }
        }
        // Every kind ends here, so callers always get Unit back.
        return Unit
    }
}
