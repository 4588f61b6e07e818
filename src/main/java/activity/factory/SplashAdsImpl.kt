/*
 * Splash full-screen ad that reports no load delay, no cooldown and ads disabled, and passes
 * showing and presenting straight to the ad unit.
 */
package activity.factory

import app.ads.AdShowController
import android.app.Activity
import app.ads.inventory.FullScreenAdsBase
import com.ixtenix.felis.core.session.Session

class SplashAdsImpl : FullScreenAdsBase(), SplashAds {
    override val loadDelay: Long?
        get() = 0L

    override val remainingCooldown: Long
        get() = 0L

    override val isAdsEnabled: Boolean
        get() = false

    /**
     * Returns null without showing anything when there is no ad unit.
     */
    override fun AdShowController.showAd(activity: Activity?, callback: ShowAdAfterLoadCallback): Unit? {
        return adUnit?.show(callback)
    }

    override fun AdShowController.presentAd(activity: Activity?, callback: ShowAdCallback): Unit? {
        return adUnit?.present(callback)
    }

    /**
     * Records on the session that the splash ad is now on screen.
     */
    override fun Session.onAdShown() {
        session.scene = Session.Scene.SplashAd
    }
}
