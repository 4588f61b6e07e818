package news

import android.os.Handler
import android.os.Looper
import app.concurrent.ConfigRawDataCoroutine
import app.concurrent.CoroutineCompat
import app.lazy.LogUtils
import java.io.File
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

/**
 * Missing files return false. Children are all attempted even after a failure, but then the
 * directory itself is kept.
 */
fun deleteRecursive(file: File): Boolean {
    return if (file.exists()) {
        if (!file.isDirectory) {
            file.delete()
        } else {
            var s = true
            for (f in file.listFiles()?.asSequence() ?: return false) {
                s = s and deleteRecursive(f)
            }
            s && file.delete()
        }
    } else {
        false
    }
}

/**
 * Always posts, so the runnable runs later even when called on the main thread.
 */
fun runOnMainThread(runnable: Runnable) {
    Handler(Looper.getMainLooper()).post(runnable)
}

/**
 * On the main thread, after TaskRunnable's grid reload read the stored server config (the grid
 * data): hands it to the proxy's managers.
 */
fun NewsGridDataProxy.onReloaded(response: JSONObject) {
    cachedResponse = response
    lastUpdated = Date()
    val managers = synchronized(listeners) { ArrayList(listeners) }
    for (manager in managers) (manager as AbstractNewsManager).onLoaded(response, lastUpdated, false)
}
