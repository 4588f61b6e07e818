/*
 * Connects one ad unit to the shared full-screen ad base. Loading is triggered on each new session
 * and is delayed a day in the first session, with no cooldown. Show and present calls go to the ad
 * unit only if it exists. Dismissal hands the show time to the repository, and showing switches
 * the session scene to cross-promo.
 */
package ads.autonews

import android.app.Activity

import app.ads.AdShowController

import app.ads.inventory.FullScreenAdsBase
import app.ads.inventory.LoadTrigger
import app.ads.inventory.FullScreenAdsBase.ShowAdAfterLoadCallback
import app.ads.inventory.FullScreenAdsBase.ShowAdCallback

import com.ixtenix.felis.core.session.Session

import kotlin.time.Duration.Companion.days

internal class AutoNewsImpl(private val repository: AutoNewsRepository) : FullScreenAdsBase(), AutoNewsAds {
    override val autoLoadEventSet: Set<LoadTrigger> = setOf(
        LoadTrigger.OnNewSession
    )

    override val isAdsEnabled: Boolean get() = true

    override suspend fun isEnabled(): Boolean = adUnit?.isEnabled() ?: false

    /**
     * First session gives an 86,400,000 ms delay; any later session gives 0.
     */
    override val loadDelay: Long? get() = session.run {
        if (isFirstSession) 1.days.inWholeMilliseconds else 0L
    }

    override val remainingCooldown: Long get() = 0

    override fun AdShowController.showAd(activity: Activity?, callback: ShowAdAfterLoadCallback): Unit? =
        adUnit?.show(callback)

    override fun AdShowController.presentAd(activity: Activity?, callback: ShowAdCallback): Unit? =
        adUnit?.present(callback)

    override fun onAdDismissed(showTime: Long) {
        repository.saveLastShowTime(showTime)
    }

    override fun Session.onAdShown() {
        session.scene = Session.Scene.CrossPromo
    }

    /**
     * A null ad unit counts as unavailable.
     */
    override suspend fun isAvailable(): Boolean = adUnit?.isReady() == true
}
