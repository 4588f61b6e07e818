package tasks

import androidx.appcompat.widget.Toolbar
import app.concurrent.ConfigRawDataCoroutine
import app.concurrent.CoroutineCompat
import app.lazy.LogUtils
import news.NewsGridDataProxy
import news.onReloaded
import news.runOnMainThread
import org.json.JSONException
import org.json.JSONObject

/**
 * Runs one of several unrelated actions, chosen by kind. arg must have the type that branch casts
 * to, or run throws ClassCastException.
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
                    val obj = CoroutineCompat.runBlockingWithTimeout { ConfigRawDataCoroutine(2, null)(this) }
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
                    val response: JSONObject = obj1
                    runOnMainThread { proxy.onReloaded(response) }
                }
            }
            // Library internals reached through their public API: Drawable.invalidateSelf tells the
            // callback, if any; Toolbar.collapseActionView collapses the expanded item, if any.
            5 -> (arg as android.graphics.drawable.Drawable).invalidateSelf()
            7 -> (arg as Toolbar).collapseActionView()
            0, 1, 2, 6 -> throw IllegalArgumentException("case $kind is library code, see TaskRunnableLibraryCases")
            else -> throw IllegalArgumentException("case $kind is not created by the program, see TaskRunnableUnusedCases")
        }
    }
}
