/*
 * Runs one of four deferred actions on obj, chosen by value. Case 2 builds an SDK config from a
 * resource string and the environment info, initializes compliance with it, then starts observing
 * compliance in the updater's scope. Case 3 launches deletion of the user's data. Case 4 turns the
 * game wall icon ads into engine data and sends it to the engine. Case 7 returns the
 * advertising-id providers for the configured implementation. Any other value throws
 * IllegalArgumentException.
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

/**
 * The cases 2, 3, 4 and 7 of [DeferredActionSupplier], moved here verbatim: nothing in the build
 * creates them (case 3's creator is the excluded ConfigSupplier), and they need members the tree does
 * not hold (ComplianceUpdater's listener and observeCompliance, the advertising-id resource,
 * UserStateImpl's deleteUserData, GameWallBindingImpl's inventoryProvider, the SDK settings).
 */
internal class DeferredActionSupplierUnusedCases(internal val value: Int, internal val obj: Any) {
    /**
     * obj must have the type its case casts it to, or the cast throws ClassCastException. Cases 2
     * and 3 return Unit once their work is launched, so invoke returns before that work is done.
     */
    fun invoke(): Any? {
        return when (value) {
            2 -> {
                val updater = obj as ComplianceUpdater
                val context = updater.context
                // Each listed string maps to its implementation, and any other string gives
                // DISABLE.
                val implementation = when (context.resources.getString(R.string.felis_advertising_id_implementation)) {
                    "huawei" -> AdvertisingIdImplementation.HUAWEI
                    "google" -> AdvertisingIdImplementation.GOOGLE
                    "amazon" -> AdvertisingIdImplementation.AMAZON
                    else -> AdvertisingIdImplementation.DISABLE
                }
                val environmentInfo = updater.environmentInfo
                val uid = environmentInfo.uid
                val appLanguage = environmentInfo.appLanguage
                // Every build type other than RELEASE counts as a debug build.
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
                // Compliance is initialized before the observer is launched, so observation starts
                // on an initialized instance.
                updater.compliance.initialize(context, config)
                updater.scope.launch { updater.observeCompliance() }
                Unit
            }
            3 -> {
                val userState = obj as UserStateImpl
                // deleteUserData gets both outcomes: success clears the shared preferences,
                // failure shows the clean-data failure dialog.
                val onFail = { userState.showCleanDataFailureDialog() }
                val onSuccess = userState::clearSharedPreferences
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
            7 -> {
                val manager = obj as AdvertisingIdInfoManager
                // Providers to query for the configured advertising id implementation
                when (manager.sdk.settings.config.advertisingIdImplementation.ordinal) {
                    // The branch is chosen by the enum's ordinal, so reordering
                    // AdvertisingIdImplementation's constants changes which providers are
                    // returned. Ordinal 0 gives none, and ordinal 1 gives all three in Huawei,
                    // Google, Amazon order.
                    0 -> emptyList<Any>()
                    1 -> listOf(HuaweiAdvertisingIdProvider(), GoogleAdvertisingIdProvider(), AmazonAdvertisingIdRetriever())
                    2 -> listOf(AmazonAdvertisingIdRetriever())
                    3 -> listOf(GoogleAdvertisingIdProvider())
                    4 -> listOf(HuaweiAdvertisingIdProvider())
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            else -> throw IllegalArgumentException()
        }
    }
}
