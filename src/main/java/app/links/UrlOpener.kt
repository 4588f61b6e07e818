package app.links

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.lazy.LogUtils

/**
 * Returns false and logs a warning instead of throwing, e.g. when no activity handles the URI.
 */
fun String.openUrl(activity: Activity): Boolean = runCatching {
    Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse(this@openUrl)
    }.also(activity::startActivity)
    true
}.onFailure { throwable ->
    LogUtils.logger.warn(throwable.stackTraceToString())
}.getOrDefault(false)

/**
 * The same, called on the activity: opens [url] and says whether it could.
 */
fun Activity.openUrl(url: String): Boolean = url.openUrl(this)
