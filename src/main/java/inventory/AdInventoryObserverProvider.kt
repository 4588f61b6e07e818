/*
 * Combines the TV screen's banner, interstitial and medium rectangle into one AdsBundle that
 * serves as the inventory observer.
 */
package inventory

import app.ads.inventory.AdInventory
import app.ads.inventory.AdsBundle
import com.ixtenix.felis.ads.banner.Banner
import com.ixtenix.felis.ads.mrec.MediumRectangle
import dagger.internal.Factory
import interstitial.TtfTvInterstitial
import javax.inject.Provider

/**
 * Bundles the TV screen's units: its medium rectangle, inline banner and interstitial.
 */
class AdInventoryObserverProvider(
    private val mediumRectangleProvider: Provider<MediumRectangle>,
    private val bannerProvider: Provider<Banner>,
    private val interstitialProvider: Provider<TtfTvInterstitial>,
) : Factory<AdInventory.AdInventoryObserver> {
    /**
     * AdsBundle takes them in the order banner, interstitial, medium rectangle, which is not the
     * order of the constructor parameters.
     */
    override fun get(): AdInventory.AdInventoryObserver =
        AdsBundle(bannerProvider.get(), interstitialProvider.get(), mediumRectangleProvider.get())
}
