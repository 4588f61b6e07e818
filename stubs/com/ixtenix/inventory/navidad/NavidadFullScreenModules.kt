// Stand-ins for the Navidad SDK's interstitial and rewarded modules (not rebuilt here), found through
// META-INF/services as the app looks them up. They time nothing themselves and hand loads and shows
// to the SDK's controller (the O7AdsNavidad stand-in), which loads nothing from any network.
package com.ixtenix.inventory.navidad

import ads2.InterstitialAds
import android.app.Activity
import app.ads.AdShowController
import app.ads.inventory.FullScreenAdsBase
import app.session.SessionInterstitialAds
import com.ixtenix.felis.core.session.Session

abstract class NavidadFullScreenModule(private val shownScene: Session.Scene) : FullScreenAdsBase() {
    override val loadDelay: Long? get() = 0
    override val remainingCooldown: Long get() = 0
    override val isAdsEnabled: Boolean get() = ads != null

    override fun AdShowController.showAd(activity: Activity?, callback: ShowAdAfterLoadCallback): Unit? =
        adUnit?.show(callback)

    override fun AdShowController.presentAd(activity: Activity?, callback: ShowAdCallback): Unit? =
        adUnit?.present(callback)

    override fun Session.onAdShown() {
        scene = shownScene
    }
}

class NavidadInterstitialModule : NavidadFullScreenModule(Session.Scene.Interstitial), SessionInterstitialAds

class NavidadRewardedModule : NavidadFullScreenModule(Session.Scene.RewardedVideo), InterstitialAds
