/*
 * Shows the activity's main banner through the ad controller, passing along the position set most
 * recently. A position set after showAd takes effect only at the next showAd call, because
 * showBanner receives the value held at the moment of that call.
 */
package com.ixtenix.felis.ads.banner

import ads.banner.BannerBase
import ads.banner.OnClickHolder
import android.app.Activity
import android.widget.FrameLayout
import app.ads.AdShowController
import app.device.EnvironmentInfo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * The activity's main banner: the SDK places it in the frame at the position last asked for.
 */
open class LazyBanner(
    scope: CoroutineScope,
    mainDispatcher: CoroutineDispatcher,
    adData: AdShowController?,
    private val activity: Activity,
    environmentInfo: EnvironmentInfo,
) : BannerBase(scope, mainDispatcher, adData, environmentInfo) {
    /**
     * Null until setPosition is first called, so an earlier showAd passes null as the position.
     */
    private var position: Banner.Position? = null

    override fun showAd(ad: AdShowController, container: FrameLayout, onClick: OnClickHolder) =
        ad.showBanner(activity, container, position, onClick.onClick)

    override fun hideAd(ad: AdShowController) = ad.hideBanner()

    override fun setPosition(position: Banner.Position) {
        this.position = position
    }
}
