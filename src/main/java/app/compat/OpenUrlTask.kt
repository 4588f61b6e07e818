package app.compat

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import app.lazy.LogUtils
import app.links.openUrl
import java.net.HttpURLConnection
import java.net.URL

/**
 * The network half of [handleUrl]: follows the url's redirects off the main thread, then closes the
 * progress dialog and opens the final address. A failed lookup opens the url as given.
 */
class OpenUrlTask(val dialog: Dialog, val uri: Uri, val activity: Activity) : Runnable {
    override fun run() {
        val target = runCatching {
            val connection = URL(uri.toString()).openConnection()
            try {
                connection.connect()
                connection.getInputStream().close()
                connection.url.toString()
            } finally {
                (connection as? HttpURLConnection)?.disconnect()
            }
        }.onFailure { LogUtils.logger.warn(it.toString()) }.getOrDefault(uri.toString())
        activity.runOnUiThread {
            runCatching { dialog.dismiss() }
            target.openUrl(activity)
        }
    }
}
