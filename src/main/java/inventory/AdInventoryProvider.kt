/*
 * Puts together the activity's AdInventoryImpl from sixteen providers, passing them in the order
 * of its arguments. Each get() calls every provider once and builds a new inventory.
 */
package inventory

import activity.factory.SplashAds
import ads.autonews.AutoNewsAds
import ads2.InterstitialAds
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import app.ads.AdShowController
import app.ads.IconAds
import app.ads.inventory.AdInventory
import app.ads.inventory.AdInventoryImpl
import app.factory.MetricsSink
import app.lantedor.TalbeVioBinding
import app.session.SessionInterstitialAds
import com.ixtenix.felis.ads.FullScreenAds
import com.ixtenix.felis.ads.banner.AdjustableBanner
import com.ixtenix.felis.ads.banner.Banner
import com.ixtenix.felis.ads.ixbevan.IxbeVan
import com.ixtenix.felis.ads.nat.NativeAd
import com.ixtenix.felis.core.config.Config
import dagger.internal.Factory
import javax.inject.Provider

/**
 * Builds the activity's ad inventory from every unit provider, in AdInventoryImpl's argument order.
 */
class AdInventoryProvider(
    private val bannerProvider: Provider<Banner>,
    private val adjustableBannerProvider: Provider<AdjustableBanner>,
    private val interstitialProvider: Provider<FullScreenAds>,
    private val rewardedProvider: Provider<InterstitialAds>,
    private val autoNewsProvider: Provider<AutoNewsAds>,
    private val talbeVioProvider: Provider<TalbeVioBinding>,
    private val ixbeVanProvider: Provider<IxbeVan>,
    private val splashProvider: Provider<SplashAds>,
    private val nativeAdProvider: Provider<NativeAd>,
    private val observerProvider: Provider<AdInventory.AdInventoryObserver>,
    private val gameWallGridProvider: Provider<IconAds>,
    private val controllerProvider: Provider<AdShowController>,
    private val activityProvider: Provider<*>,
    private val metricsProvider: Provider<*>,
    private val lifecycleProvider: Provider<*>,
    private val configProvider: Provider<*>,
) : Factory<AdInventory> {
    /**
     * The twelve typed providers are passed through as they are. The last four are untyped and are
     * cast to FragmentActivity, MetricsSink, Lifecycle and Config. A value of the wrong type makes
     * this call throw ClassCastException. The interstitial is the one exception: its safe cast
     * yields null instead of throwing.
     */
    override fun get(): AdInventory = AdInventoryImpl(
        bannerProvider.get(),
        adjustableBannerProvider.get(),
        // The interstitial module counts as the session interstitial only when it is one.
        interstitialProvider.get() as? SessionInterstitialAds,
        rewardedProvider.get(),
        autoNewsProvider.get(),
        talbeVioProvider.get(),
        ixbeVanProvider.get(),
        splashProvider.get(),
        nativeAdProvider.get(),
        observerProvider.get(),
        gameWallGridProvider.get(),
        controllerProvider.get(),
        activityProvider.get() as FragmentActivity,
        metricsProvider.get() as MetricsSink,
        lifecycleProvider.get() as Lifecycle,
        configProvider.get() as Config,
    )
}
