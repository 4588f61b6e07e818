/*
 * Tracks open, close and each shown creative of the news. Each one logs an analytics event whose
 * value is 1 when the context is still the manager's current request and 0 otherwise. Open and
 * close reset the pending flag and the impression bookkeeping. Between those resets, onShow
 * requests each position's impression URL at most once. Precaching of the preparer's items runs on
 * a background executor, and reporter and manager must be assigned before any call.
 */
package news

import android.content.Context
import android.content.Intent
import android.net.Uri
import callback.Loader
import app.concurrent.CompatExecutors
import app.base.BaseContext as FlowContext
import felis.component.ServiceLocator
import app.lazy.LogUtils
import newsplugins.NewsCreativePlugin
import org.slf4j.Marker
import org.slf4j.MarkerFactory
import promoevents.PromoCloseEvent
import promoevents.PromoCreativeShowEvent
import promoevents.PromoOpenEvent
import common.StreamUtils
import java.util.ServiceLoader

open class NewsInteractionTracker {
    @JvmField
    var shownFormats = 0
    private val shownExtra = HashSet<Int>()
    @JvmField
    var pending = false
    @JvmField
    var closed: Boolean = false
    @JvmField
    var title: String? = null
    lateinit var reporter: NewsEventReporter
    lateinit var manager: AbstractNewsManager

    open fun identity(url: String): String {
        return url
    }

    /**
     * The event is logged even for a stale context; the return value tells the caller whether it
     * was current.
     */
    open fun onOpen(context: FlowContext): Boolean {
        LogUtils.logger()
        val current = manager.isCurrent(context)
        pending = false
        shownFormats = 0
        shownExtra.clear()
        LogUtils.logger()
        ServiceLocator.analytics.logEventIfActive(
            PromoOpenEvent(
                category = "promo-main",
                action = "open",
                label = (context.data as NewsData).toJson().toString(),
                value = if (current) 1L else 0L,
                newsType = reporter.newsType,
                immediate = true
            )
        )
        // Runs in the background, so the return does not wait for precaching.
        CompatExecutors.background.execute { (context.newsPreparer as NewsPreparer).precache(true) }
        return current
    }

    open fun onClose(context: FlowContext): Boolean {
        LogUtils.logger()
        val current = manager.isCurrent(context)
        pending = false
        shownFormats = 0
        shownExtra.clear()
        LogUtils.logger()
        ServiceLocator.analytics.logEventIfActive(
            PromoCloseEvent(
                category = "promo-main",
                action = "close",
                label = (context.data as NewsData).toJson().toString(),
                value = if (current) 1L else 0L,
                newsType = reporter.newsType,
                immediate = true
            )
        )
        return current
    }

    open fun firstHandler(context: FlowContext): NewsCreativeDefault {
        // Throws if the preparer has no items or its first item is not a NewsCreativeDefault.
        return (context.newsPreparer as NewsPreparer).items[0] as NewsCreativeDefault
    }

    open fun onShow(context: FlowContext, handler: NewsCreativeDefault): Boolean {
        LogUtils.logger()
        // Throws IllegalStateException before anything is logged if the handler is not among the
        // preparer's items.
        checkHandlerRegistered(context, handler)
        val current = manager.isCurrent(context)
        val appContext = manager.context
        val plugins = ArrayList<NewsCreativePlugin>()
        // Plugins are discovered and loaded with the app context on every show. More than one
        // throws below, and with none the plugin step is skipped.
        val iterator = ServiceLoader.load(
            NewsCreativePlugin::class.java,
            NewsCreativePlugin::class.java.classLoader
        ).iterator()
        while (iterator.hasNext()) {
            val plugin = iterator.next()
            plugin.load(appContext)
            plugins.add(plugin)
        }
        if (plugins.size > 1) {
            throw IllegalStateException(
                "Multiple implementations available when expecting only one for: '" +
                        NewsCreativePlugin::class.java.name + "'"
            )
        }
        plugins.firstOrNull()?.onCreativeShown()
        pending = false
        LogUtils.logger()
        ServiceLocator.analytics.logEventIfActive(
            PromoCreativeShowEvent(
                category = "promo-main",
                action = "creative-show",
                label = handler.creativeData.toJson().toString(),
                value = if (current) 1L else 0L,
                newsType = reporter.newsType
            )
        )
        CompatExecutors.background.execute { (context.newsPreparer as NewsPreparer).precacheItem(handler, true, true) }
        val imageHandler = handler.videoLoader
        // For example, an impression URL "x?id=7" becomes "x?id=7&cT=static" unless a video loader
        // exists and is ready.
        val suffix = if (imageHandler != null && imageHandler.isReady()) "&cT=video" else "&cT=static"
        val info = handler.creativeData
        if (StreamUtils.isNotEmpty(info.impressionUrl)) {
            // Each position owns one bit. For example, position 2 gives bit 4, so its impression
            // is sent once until onOpen or onClose clears the mask. Positions outside 0..31 are
            // tracked in a separate set instead.
            val bit = if (info.position in 0..31) 1.shl(info.position) else 0
            // With bit 0, shownExtra.add returns false on repeats. OR-ing 0 below then leaves the
            // mask unchanged.
            if (if (bit != 0) shownFormats.and(bit) != bit else shownExtra.add(info.position)) {
                val url = "${info.impressionUrl}$suffix"
                LogUtils.logger()
                // The impression request runs on the io executor, carrying the message to use if
                // its response fails.
                CompatExecutors.io.execute(ScreenTask(this, url, "Error in impression response"))
                shownFormats = shownFormats.or(bit)
            }
        }
        return current
    }

    companion object {
        @JvmField
        val interactionMarker: Marker = MarkerFactory.getMarker("NewsInteraction")

        @JvmStatic
        fun openUrl(context: Context, url: String) {
            LogUtils.logger()
            val intent = Intent(Intent.ACTION_VIEW)
            // Any failure to parse or start the view intent is swallowed, so nothing opens.
            try {
                intent.data = Uri.parse(url)
                context.startActivity(intent)
            } catch (e: Exception) {
                // ignored
            }
        }

        @JvmStatic
        fun checkHandlerRegistered(context: FlowContext, handler: NewsCreativeDefault) {
            val items = (context.newsPreparer as NewsPreparer).items
            // Found by equals through indexOf; a result of -1 means the handler is not registered.
            val index: Int = items.indexOf(handler)
            val message = String.format("Handler %s not found in context %s", handler, context)
            if (index == -1) {
                throw IllegalStateException(message)
            }
        }
    }
}
