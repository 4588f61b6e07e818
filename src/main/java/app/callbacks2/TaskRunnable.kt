/*
 * Runnable that dispatches on caseId: case 0 reports an engine exception for a MainActivity, ids 1
 * to 10 throw, and every higher id runs the auto-news flow of a NewsPlugin. That flow starts the
 * plugin, checks that its newsManager is ready, and then asks showDialog. On the first pass it
 * prepares the dialog target's container and news view. Each failing branch calls onEvent and then
 * onClose on the plugin's callbacks, and does nothing when callbacks is null.
 */
package app.callbacks2

import android.view.View
import android.view.ViewGroup
import app.lazy.LogUtils
import news.ConsumingTouchListener
import reporting.ErrorReporter as Reporting
import news.NewsPlugin
import com.ixtenix.felis.MainActivity

/**
 * Each caseId casts target to its own type, so a mismatched pair throws ClassCastException in
 * run(). The else case expects a NewsPlugin and opens its auto news.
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
                val provider = target as NewsPlugin
                val markerName = NewsPlugin.LOG_MARKER.name
                Reporting.recordTaggedBreadcrumb(markerName, "openAutoNews")
                // Only the first call starts the plugin.
                provider.start()
                LogUtils.getLogger()
                val selsaNix = provider.newsManager
                // A null or not-ready manager goes to the last else branch, which passes that same
                // manager, possibly null, to onEvent.
                if (selsaNix != null && selsaNix.ready) {
                    if (provider.showDialog()) {
                        val w = provider.dialogTarget
                        // The initialized flag makes the container and news view setup happen
                        // once; later runs skip straight to onAutoNewsReady.
                        if (!w.initialized) {
                            // w.position is used as a view id, and if no such view is found the
                            // setup still goes on to showNewsView.
                            val container = w.activity.findViewById<ViewGroup>(w.position)
                            if (container != null) {
                                container.setOnTouchListener(ConsumingTouchListener())
                                container.visibility = View.VISIBLE
                            }
                            val owner = w.plugin
                            val showResult =
                                owner.showNewsView(owner.newsManager, owner.newsTracker)
                            // A false result from showNewsView is handled like the failure
                            // branches: onEvent with the manager, then onClose.
                            if (!showResult) {
                                val eventListener = owner.callbacks
                                if (eventListener != null) {
                                    eventListener.onEvent(owner.newsManager)
                                    owner.callbacks!!.onClose()
                                }
                            }
                            // Set even when showNewsView returned false, so a failed setup is not
                            // tried again.
                            w.initialized = true
                        }
                        // Sent with false whether the setup ran on this pass or an earlier one.
                        provider.callbacks?.onAutoNewsReady(false)
                    } else {
                        val eventListener = provider.callbacks
                        if (eventListener != null) {
                            eventListener.onEvent(provider.newsManager)
                            provider.callbacks!!.onClose()
                        }
                    }
                } else {
                    val eventListener = provider.callbacks
                    if (eventListener != null) {
                        eventListener.onEvent(selsaNix)
                        provider.callbacks!!.onClose()
                    }
                }
            }
        }
    }
}
