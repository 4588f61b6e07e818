package appservices

import advertising2.AdvertisingIdInfoManager
import advertising2.AmazonAdvertisingIdRetriever
import advertising2.GoogleAdvertisingIdProvider
import advertising2.HuaweiAdvertisingIdProvider
import app.ads.inventory.AdInventoryImpl
import app.compliance.core.AppLogger
import app.inventory.ads.AdsInventoryBinding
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

/**
 * invoke picks one action from value. obj must be the type that branch casts to, or invoke throws
 * ClassCastException. Any value outside 0..9 sends the news-not-ready message.
 */
internal class DeferredActionSupplier(internal val value: Int, internal val obj: Any) : () -> Any? {
    override fun invoke(): Any? {
        return when (value) {
            0 -> (obj as ExternalAnalyticsTracker).context.resources.getBoolean(R.bool.felis_third_party_analytics_logging)
            1 -> (obj as AdInventoryImpl).adController?.refresh()
            2 -> {
                val updater = obj as ComplianceUpdater
                val context = updater.context
                // Any resource string other than the three listed maps to DISABLE.
                val implementation = when (context.resources.getString(R.string.felis_advertising_id_implementation)) {
                    "huawei" -> AdvertisingIdImplementation.HUAWEI
                    "google" -> AdvertisingIdImplementation.GOOGLE
                    "amazon" -> AdvertisingIdImplementation.AMAZON
                    else -> AdvertisingIdImplementation.DISABLE
                }
                val environmentInfo = updater.environmentInfo
                val uid = environmentInfo.uid
                val appLanguage = environmentInfo.appLanguage
                // Every build type other than RELEASE is treated as debug.
                val isDebugBuild = environmentInfo.getAppBuildType() != AppBuildType.RELEASE
                val isSupportedStore = AppStoreGroups.isSupported(context)
                val config = SdkConfig(
                    "",
                    "",
                    uid,
                    appLanguage,
                    implementation,
                    isDebugBuild,
                    isSupportedStore,
                    listener = updater.listener,
                )
                updater.compliance.initialize(context, config)
                // Observation starts only after initialize has returned with this config.
                updater.scope.launch { updater.observeCompliance() }
                Unit
            }
            3 -> {
                val userState = obj as UserStateImpl
                val onFail = { userState.showCleanDataFailureDialog() }
                val onSuccess = userState::clearSharedPreferences
                // Deletion runs in the user state scope. Success clears shared preferences and
                // failure shows the failure dialog.
                userState.scope.launch { userState.deleteUserData(onSuccess, onFail) }
                Unit
            }
            4 -> {
                val impl = obj as GameWallBindingImpl
                val list = impl.inventoryProvider.get().getGameWallIconAds()
                // A null list sends nothing and returns null. An empty list still sends a message
                // with no icons.
                if (list != null) {
                    val iconData = list.map { GameWallIconData(it.adId, it.iconUrl, it.name) }
                    impl.engineMessenger.sendMessage("GameWallPlugin", "OnGameWallIconAdsLoaded", impl.parseAdIconData(iconData))
                    Unit
                } else {
                    null
                }
            }
            5 -> (obj as IxbeVanBridge).engineMessenger.sendMessage("NativeInterface", "SetIxbeVanReady", "")
            6 -> (obj as AdsInventoryBinding).engineMessenger.sendMessage("NativeInterface", "_OnInterstitialAdLoaded", "")
            7 -> {
                val manager = obj as AdvertisingIdInfoManager
                // Providers to query for the configured advertising id implementation
                when (manager.sdk.settings.config.advertisingIdImplementation.ordinal) {
                    // Ordinal 0 queries no provider. Ordinal 1 lists all three providers in this
                    // order.
                    0 -> emptyList<Any>()
                    1 -> listOf(HuaweiAdvertisingIdProvider(), GoogleAdvertisingIdProvider(), AmazonAdvertisingIdRetriever())
                    2 -> listOf(AmazonAdvertisingIdRetriever())
                    3 -> listOf(GoogleAdvertisingIdProvider())
                    4 -> listOf(HuaweiAdvertisingIdProvider())
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            8 -> {
                val provider = obj as HuaweiAdvertisingIdProvider
                val method = runCatching {
                    // A null infoClass throws inside runCatching, so it is logged and gives null,
                    // the same as a missing getId.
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
                // Completing the deferred releases anyone awaiting the splash. Clearing the field
                // turns any later load event into a no-op.
                lorneTiaAds.splashDeferred?.complete(Unit)
                lorneTiaAds.splashDeferred = null
                Unit
            }
            else -> (obj as SelsaNixBindingImpl).engineMessenger.sendMessage("SelsaNixPlugin", "SetNewsReady", "false")
        }
    }

}
