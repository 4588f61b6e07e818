package activityutils

import android.app.Activity
import android.os.Build

object ActivityUtils {
    /**
     * Called right after the activity relaunched itself: below API 34, 0 and 0 remove the
     * transition animation, as the splash does after its own relaunch.
     */
    fun afterRestart(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            @Suppress("DEPRECATION")
            activity.overridePendingTransition(0, 0)
        }
    }
}
