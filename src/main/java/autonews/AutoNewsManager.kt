package autonews

import app.base.BaseContext
import cache.CachePool
import news.AbstractNewsManager
import news.NewsData
import news.runOnMainThread
import org.json.JSONObject

/**
 * The auto news manager: turns a news response into a [BaseContext] with its creatives'
 * preparer, and reports ready once the preparer has precached them.
 */
class AutoNewsManager(private val cachePool: CachePool) : AbstractNewsManager() {
    @JvmField
    var baseUrl: String? = null

    override fun processResponse(response: JSONObject, offline: Boolean) {
        val data = creativeStore.parseNewsData(response) ?: return
        if (!hasInstalledApps(data)) {
            reportError("all-apps-installed")
            return
        }
        val context = BaseContext(0)
        context.data = data
        val newsPreparer = newsPreparer(data, baseUrl, cachePool)
        context.newsPreparer = newsPreparer
        currentRequest = context
        newsPreparer.pending = Runnable { runOnMainThread { onLoaded(context) } }
        newsPreparer.precache(false)
    }
}
