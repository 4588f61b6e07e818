/*
 * Runs one action picked by kind on arg, which each case casts to its own type: 4 starts a
 * worker's thread, 8 adds a purchase-loading handler to a dispatcher's observer, 9 cancels a
 * subscription, and every other kind records a breadcrumb and forwards a back press.
 */
package tasks

import androidx.appcompat.widget.Toolbar
import billing.PurchaseDispatcher
import com.ixtenix.engine.promo.SelsaNixManager
import core.LoadAllPurchasesCoroutine
import app.concurrent.ConfigRawDataCoroutine
import app.concurrent.CoroutineCompat
import kotlin.jvm.functions.Function1
import app.lazy.LogUtils
import news.NewsGridDataProxy
import news.runOnMainThread
import org.json.JSONException
import org.json.JSONObject
import purchases.SavePurchasesCoroutine
import reporting.ErrorReporter
import subscriptions.Subscriptions
import work.ClickWorker

/**
 * The cases 4, 8, 9 and the SelsaNixManager back case of [TaskRunnable], moved here verbatim: no code
 * creates them, and they need types the tree does not hold (ClickWorker, PurchaseDispatcher,
 * LoadAllPurchasesCoroutine, Subscriptions, SelsaNixManager's onBackPressH).
 */
class TaskRunnableUnusedCases(val kind: Int, val arg: Any) {
    /**
     * Kind and arg must match, since an arg of another type fails at its case's cast with
     * ClassCastException.
     */
    fun run() {
        when (kind) {
            4 -> {
                (arg as ClickWorker).thread.start()
            }
            8 -> {
                val bfs = arg as PurchaseDispatcher
                val handler = LoadAllPurchasesCoroutine(bfs)
                val fObserver = bfs.observer
                fObserver.add(handler)
            }
            9 -> {
                var sub = arg as Subscriptions.Subscription<*>
                // A cancelled subscription returns here, so a repeated run neither notifies the
                // listener nor removes the subscription again.
                if (sub.cancelled) return
                val listener = sub.listener

                // The listener hears of the cancel before the subscription leaves its owner's set
                // and is marked cancelled.
                if (listener != null) listener.onCancel(sub.subject)

                val owner = sub.owner
                owner.subscriptions.remove(sub)
                sub.cancelled = true
            }
            else -> {
                val selsaNixManager = arg as SelsaNixManager

                ErrorReporter.recordTaggedBreadcrumb(
                    SelsaNixManager.logMarker.name,
                    "onBackPressed"
                )
                selsaNixManager.onBackPressH.onBackPressed()
            }
        }
    }
}
