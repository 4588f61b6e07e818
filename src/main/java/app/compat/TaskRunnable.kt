package app.compat

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.widget.ProgressBar
import androidx.fragment.app.g_2
import androidx.fragment.app.h_2
import app.callback.ResultCallback
import com.appsflyer.internal.AFj1sSDK
import com.ixtenix.coloring.R
import com.ixtenix.felis.MainActivity
import common.Entry
import app.concurrent.CompatExecutors
import dialog2.BaseDialog
import events.ListenerEvent
import app.promo.image.ImageDownloader
import io.StreamUtils
import app.lazy.LogUtils
import listing.ItemNotifier
import model.State
import app.navigation.Destination
import app.navigation.NavigationProvider
import news.AbstractNewsManager
import news.NewsTask
import news.NewsTaskCallback
import org.slf4j.Logger
import work.db.Processor
import work.db.StartStopToken
import scheduler.StopWorkHandler
import splash.SplashController
import work.storage.WorkSpec
import app.util.MainThreadLiveData
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL
import java.net.URLConnection

/**
 * Runs one of several small tasks, picked by [tag], on [callable] with [parcel].
 */
class TaskRunnable(val callable: Any, val tag: Int, val parcel: Any?) :
    Runnable {
    /**
     * callable and parcel must match the tag's casts or a ClassCastException is thrown. Any tag
     * other than 0–9 falls to the splash branch.
     */
    override fun run() {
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
            2 -> (callable as MainActivity).handleUrl(parcel as String)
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
            5 -> {
                val downloader = callable as ImageDownloader
                val callback = parcel as ResultCallback<ByteArray>
                // onStart always comes first, then exactly one onError or onSuccess on every path
                // shown.
                callback.onStart()
                val uri = Uri.parse(downloader.url).buildUpon().build()
                val url: URL
                try {
                    url = URL(uri.toString())
                } catch (e: MalformedURLException) {
                    val logger: Logger = LogUtils.getLogger()
                    e.message
                    callback.onError(e)
                    return
                }
                var bytes: ByteArray? = null
                try {
                    val connection: URLConnection = url.openConnection()
                    connection.connect()
                    val inputStream: InputStream = connection.getInputStream()
                    try {
                        // 4096 is only the starting buffer size; the buffer grows for larger
                        // downloads.
                        val stream = ByteArrayOutputStream(4096)
                        StreamUtils.copy(inputStream, stream)
                        bytes = stream.toByteArray()
                    } finally {
                        // The stream is closed even if the copy fails; that failure still reaches
                        // onError through the outer catch.
                        inputStream.close()
                    }
                } catch (e: Exception) {
                    val logger: Logger = LogUtils.getLogger()
                    e.message
                    callback.onError(e)
                    return
                }
                if (bytes == null) {
                    callback.onError(Exception("Downloaded data is null"))
                } else {
                    callback.onSuccess(bytes)
                }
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
            8 -> (callable as MainThreadLiveData).update(parcel)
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

/**
 * Opens url in the in-app web view when the resource flag is set. Otherwise it shows a blocking
 * progress dialog and continues on the network executor.
 */
fun MainActivity.handleUrl(url: String) {
    if (resources.getBoolean(R.bool.felis_open_urls_internally)) {
        NavigationProvider.getNavigation(this).navigate(Destination.WebView2(url, "Destination.DEFAULT_VALUE", false, true), null)
    } else {
        var uri = Uri.parse(url)
        var dialog = BaseDialog(this)
        // ColorDrawable(0) is fully transparent, so only the spinner shows. window!! throws if the
        // dialog has no window.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        var bar = ProgressBar(this, null, android.R.attr.progressBarStyleLarge)
        // Window features must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(1)
        dialog.setContentView(bar)
        dialog.setCancelable(false)
        dialog.setOwnerActivity(this)
        // A failed show is ignored, so the background task is still started.
        try {
            dialog.show()
        } catch (e: Exception) {
        }
        CompatExecutors.networkExecutor.execute(
            h_2(
                dialog,
                uri,
                this,
                1
            )
        )
    }
}
