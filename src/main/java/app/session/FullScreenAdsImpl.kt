package app.session

import android.app.Activity
import app.ads.AdShowController
import app.ads.inventory.FullScreenAdsBase
import app.ads.inventory.LoadTrigger
import com.ixtenix.felis.core.session.Session
import interstitial.TtfTvInterstitial

/**
 * The interstitial unit, timed by the config's interstitial delays (milliseconds): a load waits
 * out the delay since the last failure or show (the session start for the first), and a show
 * waits out the delay since the last show (the session start for the first).
 */
class FullScreenAdsImpl : FullScreenAdsBase(), TtfTvInterstitial {
    override val autoLoadEventSet: Set<LoadTrigger> =
        setOf(LoadTrigger.OnNewSession, LoadTrigger.OnResume, LoadTrigger.OnShowFinish, LoadTrigger.OnLoadFailed)

    override val isAdsEnabled: Boolean
        get() = ads != null

    override val loadDelay: Long?
        get() = ads?.interstitial?.run {
            val now = currentTimeMillis()
            when {
                adTimestamps.failedAt > 0 -> clampDelay(adTimestamps.failedAt, loadFailDelay, now)
                adTimestamps.shownAt > 0 -> clampDelay(adTimestamps.shownAt, nextLoadDelay, now)
                session.isFirstSession -> clampDelay(session.startTime, firstRunDelay, now)
                else -> clampDelay(session.startTime, sessionStartLoadDelay, now)
            }
        }

    override val remainingCooldown: Long
        get() {
            val interstitial = ads?.interstitial ?: return 0
            val now = currentTimeMillis()
            return if (adTimestamps.shownAt > 0) clampDelay(adTimestamps.shownAt, interstitial.nextShowDelay, now)
            else clampDelay(session.startTime, interstitial.sessionStartShowDelay, now)
        }

    override fun AdShowController.showAd(activity: Activity?, callback: ShowAdAfterLoadCallback): Unit? =
        adUnit?.show(callback)

    override fun AdShowController.presentAd(activity: Activity?, callback: ShowAdCallback): Unit? =
        adUnit?.present(callback)

    override fun Session.onAdShown() {
        scene = Session.Scene.Interstitial
    }
}
