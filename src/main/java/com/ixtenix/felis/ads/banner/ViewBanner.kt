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
 * An inline banner inside a screen's own view: its place is the view's, so a position is ignored.
 */
class ViewBanner(
    scope: CoroutineScope,
    mainDispatcher: CoroutineDispatcher,
    adData: AdShowController?,
    private val activity: Activity,
    environmentInfo: EnvironmentInfo,
) : BannerBase(scope, mainDispatcher, adData, environmentInfo) {
    override fun showAd(ad: AdShowController, container: FrameLayout, onClick: OnClickHolder) =
        ad.showBanner(activity, container, null, onClick.onClick)

    override fun hideAd(ad: AdShowController) = ad.hideBanner()

    override fun setPosition(position: Banner.Position) = Unit
}
