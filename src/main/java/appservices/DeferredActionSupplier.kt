/*
 * Runs one of several actions chosen by an integer code and returns the result as Any?: reading a
 * resource, refreshing ads, sending engine messages, looking up a getter by reflection or
 * finishing a splash wait. Each code casts obj to its own type, so a wrong pairing fails with
 * ClassCastException on invoke.
 */
package appservices

import advertising2.AdvertisingIdInfoManager
import advertising2.AmazonAdvertisingIdRetriever
import advertising2.GoogleAdvertisingIdProvider
import advertising2.HuaweiAdvertisingIdProvider
import app.ads.inventory.AdInventoryImpl
import app.compliance.core.AppLogger
import app.inventory.ads.FelisInventoryBinding as AdsInventoryBinding
import app.selsanix.SelsaNixBindingImpl
import app.util.AppStoreGroups
import com.ixtenix.coloring.R
import com.ixtenix.engine.gamewall.GameWallBindingImpl
import com.ixtenix.engine.gamewall.data.GameWallIconData
import com.ixtenix.felis.core.info.AppBuildType
import com.ixtenix.felis.userstate.UserStateImpl
import compliance.ComplianceUpdater
import ixbevan.binding.IxbeVanBridge
import kotlinx.coroutines.launch
import sdk.config.AdvertisingIdImplementation
import sdk.config.SdkConfig
import lornetia.LorneTiaAds
import lornetia.LorneTiaLog

internal class DeferredActionSupplier(internal val value: Int, internal val obj: Any) : () -> Any? {
    override fun invoke(): Any? {
        return when (value) {
            0 -> (obj as ExternalAnalyticsTracker).context.resources.getBoolean(R.bool.felis_third_party_analytics_logging)
            // With no ad controller nothing is refreshed and the case returns null.
            1 -> (obj as AdInventoryImpl).adController?.refresh()
            2, 3, 4, 7 -> throw IllegalArgumentException("case $value is not created by the program, see DeferredActionSupplierUnusedCases")
            5 -> (obj as IxbeVanBridge).engineMessenger.sendMessage("NativeInterface", "SetIxbeVanReady", "")
            6 -> (obj as AdsInventoryBinding).engineMessenger.sendMessage("NativeInterface", "_OnInterstitialAdLoaded", "")
            8 -> {
                val provider = obj as HuaweiAdvertisingIdProvider
                // checkNotNull makes a missing infoClass throw inside runCatching, so that and a
                // missing getId method are both logged when AppLogger is enabled, and the case
                // returns null instead of a Method.
                val method = runCatching {
                    val infoClass = checkNotNull(provider.infoClass)
                    infoClass.getMethod("getId")
                }
                method.exceptionOrNull()?.let {
                    val message = "Can't load Huawei advertising id implementation: ${it.message}"
                    if (AppLogger.enabled) {
                        AppLogger.fileLogger.log(message)
                    }
                }
                method.getOrNull()
            }
            9 -> {
                LorneTiaLog.log("Splash ad loaded")
                val lorneTiaAds = obj as LorneTiaAds
                // Completes the pending splash wait, then clears the field so a later call finds
                // null and does nothing.
                lorneTiaAds.splashDeferred?.complete(Unit)
                lorneTiaAds.splashDeferred = null
                Unit
            }
            else -> (obj as SelsaNixBindingImpl).engineMessenger.sendMessage("SelsaNixPlugin", "SetNewsReady", "false")
        }
    }

}
