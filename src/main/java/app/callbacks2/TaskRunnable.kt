package app.callbacks2

import android.view.View
import android.view.ViewGroup
import app.lazy.LogUtils
import news.ConsumingTouchListener
import reporting.ErrorReporter as Reporting
import com.ixtenix.engine.promo.SelsaNixManager
import com.ixtenix.felis.MainActivity

/**
 * Each caseId casts target to its own type, so a mismatched pair throws ClassCastException in
 * run(). The else case expects a SelsaNixManager.
 */
class TaskRunnable (
    @JvmField val caseId: Int,
    @JvmField val target: Any?,
) : Runnable  {

    override fun run() {
        when (caseId) {
            0 -> {
                Reporting.reportEngineException(null, target as MainActivity)
            }
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10 -> throw IllegalArgumentException("case $caseId is library code, see TaskRunnableLibraryCases")
            else -> run {
                val manager = target as SelsaNixManager
                val markerName = SelsaNixManager.marker.name
                Reporting.recordTaggedBreadcrumb(markerName, "openAutoNews")
                // compareAndSet lets only the first caller start the loader.
                if (manager.started.compareAndSet(false, true)) manager.loader.start()
                val provider = manager.newsProvider
                LogUtils.getLogger()
                val selsaNix = provider.selsaNix
                if (selsaNix != null && selsaNix.ready) {
                    if (provider.showDialog()) {
                        val w = provider.newsView
                        // shown is set after the first attempt even when showNewsView returns
                        // false, so the view is not shown twice.
                        if (!w.shown) {
                            val container = w.host.findViewById<ViewGroup>(w.containerId)
                            if (container != null) {
                                container.setOnTouchListener(ConsumingTouchListener())
                                container.visibility = View.VISIBLE
                            }
                            val owner = w.provider
                            val showResult =
                                owner.showNewsView(owner.selsaNix, owner.options)
                            if (!showResult) {
                                val eventListener = owner.listener
                                if (eventListener != null) {
                                    eventListener.onEvent(owner.selsaNix)
                                    owner.listener!!.onClose()
                                }
                            }
                            w.shown = true
                        }
                        provider.listener?.onVisibilityChanged(false)
                    } else {
                        val eventListener = provider.listener
                        if (eventListener != null) {
                            eventListener.onEvent(provider.selsaNix)
                            provider.listener!!.onClose()
                        }
                    }
                } else {
                    // News that is missing or not ready gets onEvent then onClose, the same as
                    // when showDialog returns false.
                    val eventListener = provider.listener
                    if (eventListener != null) {
                        eventListener.onEvent(selsaNix)
                        provider.listener!!.onClose()
                    }
                }
            }
        }
    }
}
