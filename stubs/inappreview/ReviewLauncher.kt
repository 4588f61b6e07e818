// Stand-in for the app's wrapper around the Play In-App Review flow (a store service not
// available here). No review sheet is shown; each request is counted so a run can see it.
package inappreview

import android.content.Context
import app.lazy.LogUtils

class ReviewLauncher(private val context: Context) {
    fun launchReview() {
        requests++
        LogUtils.getLogger().info("in-app review requested for {}", context.packageName)
    }

    companion object {
        @JvmStatic
        var requests: Int = 0
    }
}
