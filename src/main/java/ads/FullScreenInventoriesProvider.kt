/*
 * Builds the set of full-screen ad inventories from eight injected providers. Every provider is
 * resolved first. The AdShowController result then decides the outcome: null gives an empty set,
 * and otherwise the other seven values go into one set. A null or wrongly typed value makes the
 * whole build fail rather than yield a partial set.
 */
package ads

import ads.autonews.AutoNewsAds as AutoNews
import app.ads.inventory.FullScreenAdsComponent as FullScreenAdsInternal
import dagger.internal.Factory
import com.ixtenix.felis.ads.FullScreenAds
import app.ads.IconAds as GameWallGrid
// The splash unit fills the last interstitial slot.
import activity.factory.SplashAds as InterstitialAds
import app.ads.AdShowController
import javax.inject.Provider
import app.lantedor.TalbeVioBinding as TalbeVio
import ads2.InterstitialAds as RewardedAds

class FullScreenInventoriesProvider(
    private val fullScreenAds: Provider<FullScreenAds?>,
    private val ttfTvInterstitial: Provider<out FullScreenAdsInternal>,
    private val rewardedAds: Provider<RewardedAds?>,
    private val navidadAds: Provider<AdShowController?>,
    private val autoNews: Provider<AutoNews>,
    private val talbeVio: Provider<TalbeVio>,
    private val interstitialAds: Provider<InterstitialAds?>,
    private val gameWallGrid: Provider<GameWallGrid>,
) : Factory<Set<@JvmSuppressWildcards FullScreenAdsInternal>> {

    override fun get(): Set<FullScreenAdsInternal> {
        // Each get() runs here every time, so provider side effects such as service loading happen
        // even when the set ends up empty.
        val fullScreenAds = fullScreenAds.get()
        val ttfTvInterstitial = ttfTvInterstitial.get()
        val rewardedAds = rewardedAds.get()
        val navidadAds = navidadAds.get()
        val autoNews: AutoNews = autoNews.get()
        val talbeVio: TalbeVio = talbeVio.get()
        val interstitialAds = interstitialAds.get()
        val gameWallGrid: GameWallGrid = gameWallGrid.get()
        // Full screen inventories are only provided when the ads module is present
        val elements =
            if (navidadAds != null) {
                // Casting a null value to the non-null type throws inside runCatching, so a null
                // rewardedAds, for example, ends in the RuntimeException below. Equal elements
                // collapse, so the set can hold fewer than seven.
                runCatching {
                    setOf<FullScreenAdsInternal>(
                        fullScreenAds as FullScreenAdsInternal,
                        ttfTvInterstitial,
                        rewardedAds as FullScreenAdsInternal,
                        autoNews,
                        talbeVio,
                        interstitialAds as FullScreenAdsInternal,
                        gameWallGrid
                    )
                }.getOrElse {
                    throw RuntimeException("Missing Full Screen Inventory implementation module!")
                }
            } else emptySet()
        return elements
    }
}
