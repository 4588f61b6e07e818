/*
 * Turns server news responses into prepared creatives and tells a listener when a request is ready
 * or not. attach registers the reporter for the creative store's errors, replays any cached
 * response from the shared state through processResponse, and then subscribes to that state so
 * later loads arrive through onLoaded. A prepared request counts only while it is the same object
 * as currentRequest, so stale requests cannot change ready or reach callbacks. clear drops the
 * current request and can delete the creatives folder on disk.
 */
package news

import android.content.Context
import android.content.pm.PackageManager
import app.util.getPackageInfoCompat
import app.base.BaseContext as FlowContext
import felis.component.ServiceLocator
import app.lazy.LogUtils
import app.talbevio.TalbeVioContext
import app.talbevio.TalbeVioData
import org.json.JSONObject
import org.slf4j.Marker
import org.slf4j.MarkerFactory
import promoerrors.PromoErrorDetailsEvent
import promoerrors.PromoErrorEvent
import resolver.UrlResolver
import common.StreamUtils
import java.io.File
import java.util.Date

abstract class AbstractNewsManager : OnNewsLoadedListener {
    lateinit var context: Context
    lateinit var reporter: NewsEventReporter
    lateinit var creativeStore: NewsDataLoader
    lateinit var state: NewsGridDataProxy
    @JvmField
    var ready: Boolean = false
    @JvmField
    var currentRequest: FlowContext? = null
    @JvmField
    var listener: NewsListener? = null
    @JvmField
    var cachePath: String? = null
    /**
     * Derived from context on every read, so context must be set first; attach copies it into
     * cachePath.
     */
    val creativesPath: String get() = File(context.filesDir.path, "promocreatives").path
    @JvmField
    var urlResolver: UrlResolver? = null

    abstract fun processResponse(response: JSONObject, offline: Boolean)

    /** The preparer of a news response's creatives, resolved against [baseUrl], caching under [cachePath]. */
    protected fun newsPreparer(data: NewsData, baseUrl: String?, cachePool: cache.CachePool) = NewsPreparer().also {
        it.data = data
        it.resolver = urlResolver
        it.baseUrl = baseUrl
        it.cachePool = cachePool
        it.cacheDir = cachePath
        // The items are built last, after every input of the preparer has been assigned.
        it.buildItems()
    }
    /**
     * Final, so every load goes through processResponse; updatedAt is dropped.
     */
    final override fun onLoaded(response: JSONObject, updatedAt: Date?, offline: Boolean) {
        processResponse(response, offline)
    }

    open fun attach(listener: NewsListener) {
        this.listener = listener
        cachePath = creativesPath
        // The reporter is added under the list's own lock. Nothing checks for duplicates, so a
        // second attach adds it again.
        val listeners = creativeStore.listeners as ArrayList<OnErrorListener>
        synchronized(listeners) {
            listeners.add(reporter)
        }
        // A load still in progress causes the creatives on disk to be deleted and the current
        // request reset before any cached response is replayed.
        if (state.loading) {
            clear(true)
        }
        val cachedResponse = state.cachedResponse
        if (cachedResponse != null) {
            // The state's loaded flag is passed as the offline argument.
            processResponse(cachedResponse, state.loaded)
        }
        state.addListener(this)
    }

    open fun clear(resources: Boolean) {
        if (resources) {
            try {
                // A failed delete is only logged; the request is still reset below.
                deleteRecursive(File(creativesPath))
            } catch (e: Exception) {
                LogUtils.logger()
            }
        }
        // Nulled first so that notifyState(null, false) passes its identity check and reports not
        // ready.
        currentRequest = null
        notifyState(null, false)
    }

    fun reportError(type: String) {
        // isGroupEnabled may return null, which counts as disabled. The details event also needs
        // its own group and carries the cached response as text, which is "null" when there is
        // none.
        if (ServiceLocator.analytics.isGroupEnabled("promo-error") == true) {
            ServiceLocator.analytics.logEvent(PromoErrorEvent(type, ""))
            if (ServiceLocator.analytics.isGroupEnabled("promo-error-details") == true)
                ServiceLocator.analytics.logEvent(PromoErrorDetailsEvent(type, "", state.cachedResponse.toString()))
        }
    }

    open fun onLoaded(context: FlowContext) {
        if (!isCurrent(context))
            return
        // With no usable items, an error is reported and ready is left as it was.
        if ((context.newsPreparer as NewsPreparer).items.isEmpty()) {
            LogUtils.logger()
            reportError("no-valid-creatives")
        } else {
            LogUtils.logger()
            onReady(context)
        }
    }

    open fun onReady(request: FlowContext) {
        reporter.reportReady((request.data) as NewsData)
        notifyState(request, true)
    }

    fun notifyState(request: FlowContext?, ready: Boolean) {
        // Compared by reference: only the current request, or null after clear, may change ready.
        if (request !== currentRequest)
            return
        this.ready = ready
        LogUtils.logger()
        listener?.apply {
            LogUtils.logger()
            val newsManager = plugin.newsManager
            // The auto-news callback fires only when the plugin's manager exists and is itself
            // ready.
            if (newsManager != null && newsManager.ready) {
                plugin.callbacks?.onAutoNewsReady(ready)
            }

            plugin.manualStore?.let {
                // Sent as a JSON string such as {"ready":true,"placements":[...]}. Placements are
                // added only when policies exist, and a JSON failure is logged while the partly
                // filled object is still sent.
                val url = JSONObject().apply {
                    try {
                        put("ready", it.ready)
                        val flow = (it.currentRequest as TalbeVioContext?)?.data as TalbeVioData?
                        if (flow?.placementPolicies != null)
                            put("placements", flow.buildPlacementPolicyArray())
                    } catch (e: Exception) {
                        LogUtils.logger()
                    }
                }

                plugin.callbacks?.onUrl(url.toString())
            }
        }
    }

    fun isCurrent(dataContext: FlowContext): Boolean {
        val current = currentRequest
        if (current == null) {
            LogUtils.logger()
            return false
        }
        if (dataContext !== current) {
            LogUtils.logger()
            return false
        }
        return true
    }

    fun hasInstalledApps(flow: NewsData): Boolean {
        var installed = 0

        // A creative whose package lookup fails keeps its installed flag unchanged and is not
        // counted.
        for (i in 0 until flow.creatives.size) {
            val creative = flow.creatives[i] as NewsCreativeData
            if (StreamUtils.isNotEmpty(creative.advertisedAppId)) {
                runCatching { context.packageManager.getPackageInfoCompat(creative.advertisedAppId!!, PackageManager.GET_ACTIVITIES) }
                    .onSuccess {
                        LogUtils.logger()
                        creative.advertisedAppInstalled = true
                        installed++
                    }
            }
        }

        // Returns false only when every creative's app is installed. For example, with 3 creatives
        // and 2 installed, 3 != 2 gives true. With no creatives, 0 == 0 gives false.
        return if (flow.creatives.size == installed) {
            LogUtils.logger()
            false
        } else true
    }

    companion object {
        @JvmField
        val managerMarker: Marker =
            MarkerFactory.getMarker("NewsManager")
    }
}
