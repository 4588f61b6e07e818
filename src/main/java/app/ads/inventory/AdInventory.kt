/*
 * Declares what an activity's ad inventory offers: a setup call, pause and refresh hooks,
 * fold-state and user updates, and getters for each ad format. Only getRewardedAd and
 * getSessionInterstitialAd may return null. Callers can check hasAdController or isEnabled before
 * relying on ads being shown.
 */
package app.ads.inventory

import ads.autonews.AutoNewsAds
import ads2.InterstitialAds
import app.ads.IconAds
import app.lantedor.TalbeVioBinding
import app.session.SessionInterstitialAds
import app.config3.User
import activity.factory.SplashAds
import com.ixtenix.felis.ads.banner.Banner
import com.ixtenix.felis.ads.ixbevan.IxbeVan

interface AdInventory {

    fun hasAdController(): Boolean

    fun onInventoryPause(isFinishing: Boolean)

    fun onInventoryRefresh(isFirstForegrounding: Boolean)

    /**
     * Initializes ad inventory.
     */
    fun initInventory(
        suppressIntersticial: Boolean,
        consentStatusChanged: Boolean,
        adProviderProxyFactories: List<Any>,
    )

    fun isEnabled(): Boolean

    fun updateFoldState(isCloseToTabletop: Boolean)

    fun update(user: User)

    fun getBanner(): Banner

    fun getRewardedAd(): InterstitialAds?

    fun getSessionInterstitialAd(): SessionInterstitialAds?

    fun getAutoNewsAds(): AutoNewsAds

    fun getTalbeVio(): TalbeVioBinding

    fun getIxbeVan(): IxbeVan

    fun getGameWallGrid(): IconAds

    fun getSplashAd(): SplashAds

    interface AdInventoryObserver
}
