// Stand-in for the Navidad ad network SDK's controller (not rebuilt here). It loads nothing from any
// network: no ad is loaded or ready unless a test's (or a run's) own call sets `fillNextLoad` (the next
// load fills, and the ad is ready until shown) or `nextShow` (how the next show ends). Each call the
// app makes is logged and kept in `requests`, in order, so a run or a test can see what the code asked.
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

    @Volatile
    private var loaded = false

    // The unit hears of the outcome later on the main thread, as from a network answer.
    override fun show(callback: FullScreenAdsBase.ShowAdAfterLoadCallback) {
        request("load")
        val fill = fillNextLoad.also { fillNextLoad = false }
        loaded = loaded || fill
        mainHandler.post { if (fill) callback.onLoaded() else callback.onLoadFailed() }
    }

    override fun present(callback: FullScreenAdsBase.ShowAdCallback) {
        request("present")
        val end = nextShow.also { nextShow = null }
        if (end != null) loaded = false
        mainHandler.post {
            if (end == null) callback.onShowFailed(NAME) else callback.onShown(null, NAME, emptyMap())
            if (end == ShowEnd.DISMISSED || end == ShowEnd.REWARDED) callback.onDismissed(NAME, end == ShowEnd.REWARDED)
        }
    }

    override suspend fun isReady(): Boolean {
        request("isReady")
        return loaded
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

    /** How a show ends: shown and still on screen, or shown and then closed without or with the reward. */
    enum class ShowEnd { SHOWN, DISMISSED, REWARDED }

    companion object {
        /** Set by a test's or a run's own call: the next load fills. Cleared by that load. */
        @Volatile
        var fillNextLoad = false

        /** Set by a test's or a run's own call: how the next show ends. Cleared by that show; unset, it fails. */
        @Volatile
        var nextShow: ShowEnd? = null

        private const val NAME = "navidad"
        private val logger = LoggerFactory.getLogger(O7AdsNavidad::class.java)
    }
}
