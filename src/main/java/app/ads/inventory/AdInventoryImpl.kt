/*
 * Implements the inventory by holding ready-made ad format objects and an optional ad show
 * controller, and handing them out through the getters. initInventory traces a deferred setup task
 * through the metrics sink and then registers this object on the lifecycle. From then on, start,
 * resume and pause events drive it, with resume and pause work wrapped in traced suppliers that
 * receive this object. Refresh, pause, fold and user updates all come down to asking the
 * controller to refresh. Every direct controller call here is skipped when no controller was
 * given.
 */
package app.ads.inventory

import ads.autonews.AutoNewsAds
import app.lazy.LogUtils
import app.config3.User
import kotlinx.coroutines.runBlocking
import ads2.InterstitialAds
import app.ads.AdShowController
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import appservices.DeferredActionSupplier
import app.ads.IconAds
import app.callbacks2.DeferredTask
import app.callbacks2.MultiActionSupplier
import app.factory.MetricsSink
import app.lantedor.TalbeVioBinding
import app.session.SessionInterstitialAds
import activity.factory.SplashAds
import com.ixtenix.felis.ads.banner.AdjustableBanner
import com.ixtenix.felis.ads.banner.Banner
import com.ixtenix.felis.ads.ixbevan.IxbeVan
import com.ixtenix.felis.ads.nat.NativeAd
import com.ixtenix.felis.core.config.Config
import org.slf4j.MarkerFactory

/**
 * Ad inventory implementation. Class is responsible for initializing the inventory and handling lifecycle events.
 */
class AdInventoryImpl(
    private val banner: Banner,
    private val adjustableBanner: AdjustableBanner,
    private val sessionInterstitialAds: SessionInterstitialAds?,
    private val rewardedAd: InterstitialAds?,
    private val autoNews: AutoNewsAds,
    private val talbeVio: TalbeVioBinding,
    private val ixbeVan: IxbeVan,
    private val splashAd: SplashAds,
    private val nativeAd: NativeAd,
    private val talkingTomAndFriendsTv: AdInventory.AdInventoryObserver,
    private val gameWallGrid: IconAds,
    internal val adController: AdShowController?,
    internal val activity: FragmentActivity,
    private val performanceTracker: MetricsSink,
    private val lifecycle: Lifecycle,
    private val config: Config
) : AdInventory, DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
        // The supplier is built with kind 1 and this inventory, and runs inside the
        // "OnPauseInventory" trace, so its cost is measured.
        val pauseCallback = DeferredActionSupplier(1, this)
        performanceTracker.trace(
                "OnPauseInventory",
                pauseCallback
        )
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    override fun getTalbeVio(): TalbeVioBinding = talbeVio

    override fun getGameWallGrid(): IconAds = gameWallGrid

    override fun getSessionInterstitialAd(): SessionInterstitialAds? = sessionInterstitialAds

    override fun getAutoNewsAds(): AutoNewsAds = autoNews

    /**
     * The isFirstForegrounding flag does not change the outcome; every call ends in the same
     * refresh.
     */
    override fun onInventoryRefresh(isFirstForegrounding: Boolean) {
        LogUtils.getLogger()
        MarkerFactory.getMarker("Inventory")
        adController?.refresh()
    }

    override fun getBanner(): Banner = banner

    /**
     * Without a controller this returns false and never enters runBlocking. With one, the calling
     * thread blocks until the suspending isEnabled returns.
     */
    override fun isEnabled(): Boolean = adController != null && runBlocking { adController.isEnabled() }

    // The SDK reads the fold state and the user's config itself; a change asks it to refresh.
    override fun updateFoldState(isCloseToTabletop: Boolean) { adController?.refresh() }

    override fun update(user: User) { adController?.refresh() }

    override fun hasAdController(): Boolean = adController != null

    override fun getIxbeVan(): IxbeVan = ixbeVan

    /**
     * isFinishing is not consulted, so pausing for good and pausing temporarily both lead to a
     * controller refresh.
     */
    override fun onInventoryPause(isFinishing: Boolean) {
        LogUtils.getLogger()
        MarkerFactory.getMarker("Inventory")
        adController?.refresh()
    }

    override fun getSplashAd(): SplashAds = splashAd

    override fun initInventory(
        suppressIntersticial: Boolean,
        consentStatusChanged: Boolean,
        adProviderProxyFactories: List<Any>,
    ) {
        // The setup task captures the three arguments and this inventory, and runs under the
        // "InitInventory" trace before any lifecycle callback can reach this object.
        performanceTracker.trace(
            "InitInventory",
            DeferredTask(
                this, suppressIntersticial, consentStatusChanged, adProviderProxyFactories
            )
        )
        // Registration comes after setup. With the standard LifecycleRegistry, an observer added
        // late is first brought up to the current state, so onStart and onResume can fire right
        // here.
        lifecycle.addObserver(this)
    }

    override fun getRewardedAd(): InterstitialAds? = rewardedAd

    override fun onResume(owner: LifecycleOwner) {
        performanceTracker.trace(
            "OnResumeInventory",
            MultiActionSupplier(
                1,
                this
            )
        )
    }

    override fun onStart(owner: LifecycleOwner) {
        // start is reached only when a controller was supplied at construction.
        if (hasAdController()) {
            adController?.start()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
    }
}
