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
 * Runs one of several unrelated actions, chosen by kind. arg must have the type that branch casts
 * to, or run throws ClassCastException. Any kind outside 0..9 falls to the SelsaNixManager
 * branch.
 */
class TaskRunnable(val kind: Int, val arg: Any) : Runnable {
    override fun run() {
        when (kind) {
            3 -> {
                // This stays null when the raw data is null or is not valid JSON, and then nothing
                // is posted.
                var obj1: JSONObject? = null
                val proxy = arg as NewsGridDataProxy

                try {
                    val obj = CoroutineCompat.runBlocking(ConfigRawDataCoroutine(2, null))
                    if (obj != null) {
                        obj1 = JSONObject(obj)
                    }
                } catch (exception: JSONException) {
                    // malformed data is otherwise ignored
                    LogUtils.getLogger()
                }
                if (obj1 != null) {
                    // The save is handed to the main thread instead of running on the thread that
                    // read the data.
                    runOnMainThread(SavePurchasesCoroutine(proxy, 4, obj1))
                }
            }
            4 -> {
                (arg as ClickWorker).thread.start()
            }
            // Library internals reached through their public API: Drawable.invalidateSelf tells the
            // callback, if any; Toolbar.collapseActionView collapses the expanded item, if any.
            5 -> (arg as android.graphics.drawable.Drawable).invalidateSelf()
            7 -> (arg as Toolbar).collapseActionView()
            0, 1, 2, 6 -> throw IllegalArgumentException("case $kind is library code, see TaskRunnableLibraryCases")
            8 -> {
                val bfs = arg as PurchaseDispatcher
                val handler = LoadAllPurchasesCoroutine(bfs)
                val fObserver = bfs.observer
                fObserver.add(handler)
            }
            9 -> {
                var sub = arg as Subscriptions.Subscription<*>
                // A second run returns here, so the listener is notified at most once per
                // subscription.
                if (sub.cancelled) return
                val listener = sub.listener

                if (listener != null) listener.onCancel(sub.subject)

                val owner = sub.owner
                owner.subscriptions.remove(sub)
                // The flag is set only after onCancel and the removal. If onCancel throws, the
                // subscription stays registered and not cancelled.
                sub.cancelled = true
            }
            else -> {
                val selsaNixManager = arg as SelsaNixManager

                // The breadcrumb is recorded before the back press is handled, so it is present
                // even if the handler throws.
                ErrorReporter.recordTaggedBreadcrumb(
                    SelsaNixManager.logMarker.name,
                    "onBackPressed"
                )
                selsaNixManager.onBackPressH.onBackPressed()
            }
        }
    }
}
