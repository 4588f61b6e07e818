// Stand-in for the Navidad ad network SDK's controller (not rebuilt here). It loads nothing from any
// network: no ad is ever loaded or ready, and each call the app makes is logged and kept in
// `requests`, in order, so a run or a test can see what the code asked of the SDK.
package com.ixtenix.inventory.navidad

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ixtenix.felis.ads.banner.Banner
import app.ads.AdShowController
import app.ads.inventory.FullScreenAdsBase
import com.ixtenix.inventory.api.core.AdIconData
import org.slf4j.LoggerFactory

class O7AdsNavidad : AdShowController {
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    @Volatile
    private var started = false

    private fun request(name: String) {
        requests += name
        logger.info("ad SDK stand-in asked: {}", name)
    }

    // Only a network answer would tell the country.
    override val countryCode: String? get() = null

    // Nothing is loaded, so there is no news button image.
    override val image: String? get() = null

    override fun initialize() = request("initialize")

    override fun start() {
        request("start")
        started = true
    }

    override fun resume() = request("resume")

    override fun refresh() = request("refresh")

    // Nothing is ever loaded: the unit hears of its failure later on the main thread, as from a network answer.
    override fun show(callback: FullScreenAdsBase.ShowAdAfterLoadCallback) {
        request("load")
        mainHandler.post { callback.onLoadFailed() }
    }

    override fun present(callback: FullScreenAdsBase.ShowAdCallback) {
        request("present")
        mainHandler.post { callback.onShowFailed(NAME) }
    }

    override suspend fun isReady(): Boolean {
        request("isReady")
        return false
    }

    override suspend fun isEnabled(): Boolean {
        request("isEnabled")
        return started
    }

    override fun onLoaded() = request("onLoaded")

    override fun getAdIcons(): List<AdIconData>? {
        request("getAdIcons")
        return null
    }

    override fun getActivityIds(): List<String> {
        request("getActivityIds")
        return emptyList()
    }

    override fun bannerHeight(): Int {
        request("bannerHeight")
        return 0
    }

    override fun loadMrec(activity: Activity, onLoad: () -> Unit, onFail: () -> Unit) {
        request("loadMrec")
        onFail()
    }

    override fun showMrec(activity: Activity, container: ViewGroup, onClick: () -> Unit) = request("showMrec")

    // The frame stays empty: there is no banner to put in it.
    override fun showBanner(activity: Activity, container: FrameLayout, position: Banner.Position?, onClick: () -> Unit) =
        request("showBanner" + (position?.let { " $it" } ?: ""))

    override fun hideBanner() = request("hideBanner")

    override fun loadIxbeVan() = request("loadIxbeVan")

    override fun showIxbeVan() = request("showIxbeVan")

    override fun closeIxbeVan() = request("closeIxbeVan")

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private companion object {
        const val NAME = "navidad"
        val logger = LoggerFactory.getLogger(O7AdsNavidad::class.java)
    }
}
