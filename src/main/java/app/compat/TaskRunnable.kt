/*
 * Dispatches small jobs by an integer tag: one opens a URL for the activity, one downloads an
 * image's bytes and reports them to a callback, and one posts a value to a live data holder. The
 * URL extension either navigates to an in-app web view or shows a non-cancelable spinner dialog
 * and hands the URI, dialog and activity to a task on the network executor.
 */
package app.compat

import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.widget.ProgressBar
import app.callback.ResultCallback
import com.ixtenix.coloring.R
import com.ixtenix.felis.MainActivity
import app.concurrent.CompatExecutors
import dialog2.BaseDialog
import app.promo.image.ImageDownloader
import common.StreamUtils
import app.lazy.LogUtils
import app.navigation.Destination
import app.navigation.NavigationProvider
import org.slf4j.Logger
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
     * callable and parcel must match the tag's casts or a ClassCastException is thrown. A tag whose
     * case is library code throws IllegalArgumentException.
     */
    override fun run() {
        when (tag) {
            2 -> (callable as MainActivity).handleUrl(parcel as String)
            5 -> {
                val downloader = callable as ImageDownloader
                val callback = parcel as ResultCallback<ByteArray>
                callback.onStart()
                // The downloader's URL is parsed and rebuilt as a Uri before java.net.URL checks
                // it; a malformed one ends with onError and no onSuccess.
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
                        // Starts with a 4096-byte buffer that grows as copy writes; the input
                        // stream is closed even if copying throws.
                        val stream = ByteArrayOutputStream(4096)
                        StreamUtils.copy(inputStream, stream)
                        bytes = stream.toByteArray()
                    } finally {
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
            8 -> (callable as MainThreadLiveData<Any?>).setValue(parcel)
            else -> throw IllegalArgumentException("case $tag is library code, see TaskRunnableLibraryCases")
        }
    }
}

fun MainActivity.handleUrl(url: String) {
    // The boolean resource picks the path: true navigates in-app with no navigation options, false
    // hands the URL to a background task.
    if (resources.getBoolean(R.bool.felis_open_urls_internally)) {
        NavigationProvider.getNavigation(this).navigate(Destination.WebView2(url, "Destination.DEFAULT_VALUE", false, true), null)
    } else {
        var uri = Uri.parse(url)
        var dialog = BaseDialog(this)
        // A transparent background and a large progress bar leave only a spinner visible while the
        // task runs.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        var bar = ProgressBar(this, null, android.R.attr.progressBarStyleLarge)
        dialog.requestWindowFeature(1)
        dialog.setContentView(bar)
        dialog.setCancelable(false)
        dialog.setOwnerActivity(this)
        try {
            // A failure to show the dialog is ignored, so the task still starts.
            dialog.show()
        } catch (e: Exception) {
        }
        CompatExecutors.networkExecutor.execute(
            OpenUrlTask(
                dialog,
                uri,
                this,
            )
        )
    }
}
