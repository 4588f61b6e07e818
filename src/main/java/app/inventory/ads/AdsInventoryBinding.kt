/*
 * Connects the engine's inventory interface to the ad library. At construction it initialises the
 * inventory with fold state and paid-user status, keeps later fold changes flowing to the ads, and
 * reacts to billing availability. Interstitial loads and banner shows are gated by isAdsEnabled.
 * Show calls track show and close events through appStateMetadataTracker, and results reach the
 * engine as "NativeInterface" messages. Banner visibility lives in bannerVisible, which only
 * showBanner writes; the engine reads and sets it through isBannerAdVisible.
 */
package app.inventory.ads

import app.ads.inventory.AdInventory as Ads
import analytics.CallbackFunction
import analytics3.BaseAnalytics
import android.content.Context
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.banner.BannerAdFactory
import app.callbacks.MultiFunction0
import app.callbacks2.ArgFunction1
import app.callbacks2.MultiActionSupplier
import app.engine.EngineMessenger
import app.factory.AdEvents
import app.largescreen.FoldState
import app.largescreen.FoldStateProvider
import app.lazy.LogUtils
import app.permissions.PermissionCallbackLambda
import app.rewards.CallbackDispatcher
import app.rewards.GameWallCallback
import appservices.DeferredActionSupplier
import com.ixtenix.coloring.R
import com.ixtenix.engine.billing.BillingBinding
import com.ixtenix.engine.inventory.InventoryBinding
import com.ixtenix.engine.inventory.InventoryBinding.IxbeVanBinding
import com.ixtenix.engine.inventory.InventoryBinding.SelsaNixBinding
import com.ixtenix.engine.loadingscreen.LoadingScreenBinding
import com.ixtenix.felis.ads.banner.Banner
import com.ixtenix.felis.billing.api.Billing
import com.ixtenix.felis.billing.api.BillingDelegate
import com.ixtenix.felis.core.config.Config
import javax.inject.Provider
import injection.JsonSerializer
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import org.slf4j.Marker
import org.slf4j.MarkerFactory
import reporting.ErrorReporter

class FelisInventoryBinding(
    val activity: FragmentActivity,
    val ads: Ads,
    val bannerHostContainer: RelativeLayout,
    val config: Config,
    val engineMessenger: EngineMessenger,
    val billingBinding: BillingBinding,
    val analytics: BaseAnalytics,
    val appStateMetadataTracker: AdEvents,
    interstitialCrosspromoFactory: BannerAdFactory,
    val context: Context,
    val selsaNixBinding: SelsaNixBinding,
    val ixbeVanBinding: Provider<IxbeVanBinding>,
    val jsonParser: JsonSerializer,
    val loadingScreenBinding: LoadingScreenBinding,
    foldStateProvider: FoldStateProvider?,
    ) : InventoryBinding {
    val marker: Marker = MarkerFactory.getMarker("FelisInventoryBinding")

    /**
     * Records the last decision made by showBanner. Whether an ad actually rendered is not tracked
     * here.
     */
    val bannerVisible = AtomicBoolean(false)

    /**
     * Cancelled whenever showBanner takes its hide path.
     */
    var bannerJob: Job? = null

    init {
        // With no provider, or no current value, foldState is null. Null != OPENED is true, so the
        // first initInventory argument is true unless the device is known to be open.
        val foldState = foldStateProvider?.observeFoldState()?.value
        ads.initInventory(foldState != FoldState.OPENED, billingBinding.isPaidUser(), listOf(interstitialCrosspromoFactory))

        if (foldStateProvider != null) {
            val foldFlow = foldStateProvider.observeFoldState()
            if (foldFlow != null) {
                // Runs in the activity's lifecycleScope, so collection stops when the activity is
                // destroyed and restarts nowhere else.
                activity.lifecycleScope.launch {
                    foldFlow.collect { foldState ->
                        val isCloseToTabletop = foldState != FoldState.OPENED
                        ads.updateFoldState(isCloseToTabletop)
                    }
                }
            }
        }

        config.observeConfig { config -> config.getUser() }
            .observe(activity, ArgFunction1(2, this)::invoke)

        val listener = object : Billing.BooleanListener {
            override fun onAvailabilityChanged(isAvailable: Boolean) {
                // Acts only when ads are disabled. Assigning isBannerAdVisible goes through
                // showBanner(false), which hides the banner. The engine then receives the negation
                // of isAvailable: for example, isAvailable true sends "false".
                if (!isAdsEnabled) {
                    isBannerAdVisible = false
                    engineMessenger.sendMessage("NativeInterface", "_OnAdsEnabled", (!isAvailable).toString())
                }
            }
        }
        BillingDelegate.addAvailabilityListener(listener)
    }

    /**
     * Resolved through the Provider on every access rather than held in a field.
     */
    override val ixbeVan: IxbeVanBinding get() {
        return ixbeVanBinding.get()
    }

    override val selsaNix: SelsaNixBinding get() {
        return selsaNixBinding
    }

    /**
     * The native-ad hooks are deliberately no-ops in this binding.
     */
    override fun onNativeAdShow(adType: String?, placement: String?) {
    }

    override fun onNativeAdClick(adType: String?, placement: String?) {
    }

    override fun onNativeAdHide(adType: String?, placement: String?, value: String?) {
    }

    override fun onNativeAdLoadFail(adType: String?, placement: String?, value: String?) {
    }

    override fun startFetchingNativeAd(adType: String?, placement: String?) {
    }

    /**
     * A paid user still gets ads unless the felis_disable_ads_for_paid_user resource is true. For
     * example, paid with the flag true gives false; paid with the flag false gives
     * ads.isEnabled().
     */
    override val isAdsEnabled: Boolean get() {
        return ads.isEnabled() &&
                (!billingBinding.isPaidUser() ||
                        !context.resources.getBoolean(R.bool.felis_disable_ads_for_paid_user))
    }

    /**
     * Setting this is not a plain store: showBanner may throw, and it may leave the flag false
     * even when true is requested.
     */
    override var isBannerAdVisible: Boolean get() {
        return bannerVisible.get()
    } set(visible) = showBanner(visible)

    override fun loadInterstitialAd() {
        ErrorReporter.recordTaggedBreadcrumb("FelisInventoryBinding", "loadInterstitialAd")
        if (isAdsEnabled) {
            // A null session interstitial silently skips the load.
            ads.getSessionInterstitialAd()?.load(DeferredActionSupplier(6, this)::invoke)
        }
    }

    override fun loadRewardedAd() {
        ErrorReporter.recordTaggedBreadcrumb("FelisInventoryBinding", "loadRewardedAd")
        // Unlike interstitials, this load is not gated by isAdsEnabled, so rewarded ads load for
        // paid users too.
        ads.getRewardedAd()?.load(MultiFunction0(3, this)::invoke)
    }

    override fun setBannerAdPosition(position: Int) {
        // position is used as an ordinal of Banner.Position. A value outside its range throws
        // ArrayIndexOutOfBoundsException.
        ads.getBanner().setPosition(Banner.Position.values()[position])
    }

    private fun showBanner(visible: Boolean) {
        LogUtils.getLogger().javaClass

        // The assertion fires only when a show is requested while the loading screen is up and the
        // felis_set_banner_ad_visible_assert_enabled resource is true.
        if (visible &&
            loadingScreenBinding.isShowing() &&
            context.resources.getBoolean(R.bool.felis_set_banner_ad_visible_assert_enabled)
        ) {
            throw IllegalStateException(
                "getAdManager().setBannerAdVisible(true) should not be called before "
                        + "_OnPostLoadingDialogClosed() is called"
            )
        }
        // Requesting true while ads are disabled also lands here, so the banner is hidden and
        // bannerVisible stays false.
        if (!visible || !isAdsEnabled) {
            bannerJob?.cancel()
            bannerVisible.set(false)
            ads.getBanner().hide()
        } else {
            // The flag is set before show is called, so readers see true even while the banner is
            // still loading.
            bannerVisible.set(true)
            ads.getBanner().show(bannerHostContainer, CallbackFunction(4, this)::invoke, MultiActionSupplier(4, this)::invoke)
        }
    }

    override fun showInterstitialAd() {
        ErrorReporter.recordTaggedBreadcrumb("FelisInventoryBinding", "showInterstitialAd")
        activity.lifecycleScope.launch {
            appStateMetadataTracker.track(AdEvents.AdEventType.INTERSTITIAL_SHOW)
        }
        // show returns Boolean?. It yields null when there is no session interstitial, and null or
        // false both count as not displayed. The close path through InventoryCallback kind 0
        // tracks INTERSTITIAL_CLOSED and notifies the engine.
        val displaying = ads.getSessionInterstitialAd()?.show(
            null, InventoryCallback(0, this)::invoke, PermissionCallbackLambda(1, this)::invoke
        )
        // No ad was shown, so report it as closed right away.
        if (displaying != true) {
            activity.lifecycleScope.launch {
                appStateMetadataTracker.track(AdEvents.AdEventType.INTERSTITIAL_CLOSED)
            }
        }
    }

    override fun showRewardedAd() {
        ErrorReporter.recordTaggedBreadcrumb("FelisInventoryBinding", "showRewardedAd")
        activity.lifecycleScope.launch {
            appStateMetadataTracker.track(AdEvents.AdEventType.REWARDED_SHOW)
        }
        // Same pattern as showInterstitialAd: a missing rewarded ad gives null, which is treated
        // like false.
        val displaying = ads.getRewardedAd()?.show(
            null, GameWallCallback(1, this), CallbackDispatcher(1, this)
        )
        // No ad was shown, so report it as closed right away.
        if (displaying != true) {
            activity.lifecycleScope.launch {
                appStateMetadataTracker.track(AdEvents.AdEventType.REWARDED_CLOSED)
            }
        }
    }

    // Forwards banner size changes (width, height) to the engine.
    suspend fun observeBannerSize(sizes: Flow<Pair<Int, Int>>?) {
        // A null flow returns at once. distinctUntilChanged drops repeats, so
        // (320,50),(320,50),(728,90) sends two pairs. Collection suspends until the flow
        // completes, so callers must launch this in a coroutine.
        val sizeFlow = sizes?.distinctUntilChanged() ?: return
        sizeFlow.collect { (width, height) ->
            engineMessenger.sendMessage("NativeInterface", "_SetBannerAdHeight", height.toString())
            engineMessenger.sendMessage("NativeInterface", "_SetBannerAdWidth", width.toString())
        }
    }

}
