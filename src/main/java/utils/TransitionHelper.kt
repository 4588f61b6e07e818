package utils

import android.app.Activity
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * Closing without an animation on API 34 and above, where overridePendingTransition is deprecated.
 */
object TransitionHelper {
    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    fun disableTransition(activity: Activity) {
        activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0)
    }
}
