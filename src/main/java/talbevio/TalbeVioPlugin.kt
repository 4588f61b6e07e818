package talbevio

import android.content.SharedPreferences
import app.base.BaseContext
import app.promo.image.PromoImageHandler
import app.talbevio.ServiceCallSupplier
import app.talbevio.TalbeVioButtonHandler
import app.talbevio.TalbeVioButtonsPreparer
import app.talbevio.TalbeVioContext
import app.talbevio.TalbeVioCreativeData
import app.talbevio.TalbeVioData
import app.talbevio.TalbeVioManager
import cache.CachePool
import news.AbstractNewsManager
import news.NewsListener
import news.runOnMainThread
import org.json.JSONObject

/**
 * The manual news ("TalbeVio") manager: turns a news response into a [TalbeVioContext] with its
 * creatives' preparer and button images, restores the open count and the last shown position
 * from preferences, and reports a ready button image to [buttonListener].
 */
class TalbeVioPlugin : AbstractNewsManager() {
    lateinit var preferences: SharedPreferences
    lateinit var tracker: TalbeVioManager
    @JvmField
    var buttonImpressions: HashSet<String>? = null
    @JvmField
    var buttonListener: NewsListener? = null
    @JvmField
    var baseUrl: String? = null
    @JvmField
    val cachePool = CachePool()

    override fun processResponse(response: JSONObject, offline: Boolean) {
        val data = creativeStore.parseNewsData(response) as TalbeVioData? ?: return
        if (!hasInstalledApps(data)) {
            reportError("all-apps-installed")
            return
        }
        buttonImpressions = preferences.getStringSet("TalbeVioManager.ButtonImpressions", null)?.let { HashSet(it) }
        val context = TalbeVioContext(0)
        context.data = data
        context.openCount = preferences.getInt("TalbeVioManager.Context.OpenCount", 0)
        context.lastShownPosition = preferences.getInt("TalbeVioManager.Context.LastNextShownCreative.Position", 0)
        val newsPreparer = newsPreparer(data, baseUrl, cachePool)
        context.newsPreparer = newsPreparer
        context.preparer = TalbeVioButtonsPreparer().also { preparer ->
            preparer.context = data
            preparer.handlers = ArrayList<TalbeVioButtonHandler>()
            for (item in newsPreparer.items) {
                val creative = item.creativeData as TalbeVioCreativeData
                if (creative.buttonImageUrl.isNullOrEmpty()) continue
                preparer.handlers.add(TalbeVioButtonHandler().apply {
                    creativeData = creative
                    adState = PromoImageHandler(cachePool, cachePath, urlResolver!!.resolve(creative.buttonImageUrl, baseUrl))
                })
            }
        }
        currentRequest = context
        newsPreparer.pending = Runnable { runOnMainThread { onLoaded(context) } }
        newsPreparer.precache(false)
    }

    /** Once the news is ready, the button image of the creative first in line is loaded. */
    override fun onReady(request: BaseContext) {
        super.onReady(request)
        val handler = tracker.findButtonHandler(request) ?: return
        (request as TalbeVioContext).preparer.prepare(handler, ServiceCallSupplier(this, request), false)
    }

    /** A button image has loaded (or failed): the listener re-evaluates the button. */
    fun onButtonReady(request: BaseContext, handler: TalbeVioButtonHandler) {
        if (isCurrent(request)) buttonListener?.onResult(handler)
    }

    /** The button of this news changed: its state goes to the plugin's callbacks again. */
    fun update(request: BaseContext) = notifyState(request, ready)
}
