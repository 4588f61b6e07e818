/*
 * Full-screen ad whose icon list, show and present calls all go through the inherited adUnit, each
 * yielding null when no unit is set.
 */
package app.ads

import android.app.Activity
import app.ads.AdShowController
import app.ads.inventory.FullScreenAdsBase
import com.ixtenix.felis.core.session.Session
import com.ixtenix.inventory.api.core.AdIconData

internal class IconFullScreenAd : FullScreenAdsBase(), IconAds {
    override val adIcons: List<AdIconData>?
        get() = adUnit?.getAdIcons()

    override fun AdShowController.showAd(activity: Activity?, callback: ShowAdAfterLoadCallback): Unit? =
        adUnit?.show(callback)

    override fun AdShowController.presentAd(activity: Activity?, callback: ShowAdCallback): Unit? =
        adUnit?.present(callback)

    override fun Session.onAdShown() {
        // Sets the scene on session to Gameplay once the ad has been shown.
        session.scene = Session.Scene.Gameplay
    }

    /**
     * Fixed values: no load delay, no remaining cooldown, and ads always reported as enabled.
     */
    override val loadDelay: Long? get() = 0
    override val remainingCooldown: Long get() = 0
    override val isAdsEnabled: Boolean get() = true
}
