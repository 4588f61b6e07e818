package app.compat

import android.content.Context
import androidx.fragment.app.g_2
import com.appsflyer.internal.AFj1sSDK
import common.Entry
import events.ListenerEvent
import listing.ItemNotifier
import model.State
import news.AbstractNewsManager
import news.NewsTask
import news.NewsTaskCallback
import work.db.Processor
import work.db.StartStopToken
import scheduler.StopWorkHandler
import splash.SplashController
import work.storage.WorkSpec

/**
 * The cases of [TaskRunnable] that no program code creates and that the build leaves out:
 * 0 and 1 are R8-merged copies of a library's purchase-state coroutine (its other half,
 * provider.CompositeProvider, is also out), 3 is AppsFlyer's internal executor, 6 and 7 are
 * WorkManager's internal Processor and StopWorkRunnable; 4, 9 and the splash branch use classes
 * (NewsTask, ItemNotifier, SplashController) that the tree does not hold. Kept here, out of the
 * build (excluded-sources.txt).
 */
class TaskRunnableLibraryCases(val callable: Any, val tag: Int, val parcel: Any?) {
    fun run() {
        when (tag) {
            0 -> {
                val coroutine = callable as UpdatePurchaseStateCoroutine
                val owner = coroutine.listener.`this$0`
                val state = parcel as State
                // State is stored before the event is sent, so listeners that read owner.state see
                // the new value.
                owner.state = state
                owner.listeners.send(25, ListenerEvent(4, state))
            }
            1 -> {
                val coroutine = callable as UpdatePurchaseStateCoroutine
                coroutine.listener.`this$0`.reporter.report(parcel as String)
            }
            3 -> AFj1sSDK.c(callable as AFj1sSDK, parcel as Runnable)
            4 -> {
                val manager = callable as AbstractNewsManager
                val entry = parcel as Entry
                val task = entry.value as NewsTask
                val taskCallback = NewsTaskCallback(manager, entry)
                // A NewsTask may run only once; dispatching the same entry twice throws.
                if (task.started) {
                    throw IllegalStateException("Already started")
                }
                // The flag and callback are set before execute, so the callback is attached before
                // the task starts.
                task.started = true
                task.callback = taskCallback
                task.execute(false)
            }
            6 -> {
                val processor = callable as Processor
                val workSpec = parcel as WorkSpec
                // Listener callbacks run while processor.lock is held.
                synchronized(processor.lock) {
                    for (listener in processor.listeners) {
                        listener.onExecuted(workSpec, false)
                    }
                }
            }
            7 -> (callable as StopWorkHandler).workLauncher.stopWork(parcel as StartStopToken, 3)
            9 -> {
                val item = callable as ItemNotifier.Item
                val position = item.position
                (parcel as ItemNotifier).notifyItem(position, item.value)
            }
            else -> {
                val controller = callable as SplashController
                val context = parcel as Context
                // The splash work runs on a new thread, not on the thread running this task.
                Thread(g_2(controller, 4, context)).start()
            }
        }
    }
}
