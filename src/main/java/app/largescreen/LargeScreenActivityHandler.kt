/*
 * Switches an activity's requested orientation as the device folds and unfolds. When a provider
 * exists, onCreate collects fold states in the given lifecycle scope. Unfolding saves the current
 * orientation and requests full-sensor rotation. Folding restores the saved orientation or, if
 * none was saved, the orientation found for this activity's class in its package info. foldState
 * and savedOrientation carry state between emissions, and each change is logged through
 * logOrientation.
 */
package app.largescreen

import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import app.lazy.LogUtils
import app.util.getPackageInfoCompat
import com.ixtenix.coloring.R
import kotlinx.coroutines.launch
import org.slf4j.MarkerFactory

class LargeScreenActivityHandler(private val provider: FoldStateProvider?, private val activity: FragmentActivity, private val scope: LifecycleCoroutineScope) {
    var foldState: FoldState = FoldState.FOLDED
    /**
     * Orientation in effect before the last unfold; null until the first unfolded state, and never
     * reset, so each later fold restores it.
     */
    var savedOrientation: Int? = null

    companion object {
        /**
         * Maps ActivityInfo orientation constants to names for log output; any other value yields
         * the fallback text.
         */
        fun orientationName(orientation: Int): String {
            return when (orientation) {
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED -> "UNSPECIFIED"
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE   -> "LANDSCAPE"
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT    -> "PORTRAIT"
                ActivityInfo.SCREEN_ORIENTATION_USER        -> "USER"
                ActivityInfo.SCREEN_ORIENTATION_BEHIND      -> "BEHIND"
                ActivityInfo.SCREEN_ORIENTATION_SENSOR      -> "SENSOR"
                ActivityInfo.SCREEN_ORIENTATION_NOSENSOR    -> "NOSENSOR"
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE -> "SENSOR_LANDSCAPE"
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT  -> "SENSOR_PORTRAIT"
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> "REVERSE_LANDSCAPE"
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT -> "REVERSE_PORTRAIT"
                ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR -> "FULL_SENSOR"
                ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE -> "USER_LANDSCAPE"
                ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT -> "USER_PORTRAIT"
                ActivityInfo.SCREEN_ORIENTATION_FULL_USER   -> "FULL_USER"
                ActivityInfo.SCREEN_ORIENTATION_LOCKED      -> "LOCKED"
                else -> "UNSUPPORTED !?!"
            }
        }
    }

    fun logOrientation(calledFrom: String) {
        val requestedOrientation = activity.requestedOrientation
        val isPortrait = activity.resources.getBoolean(R.bool.is_portrait)
        val logger = LogUtils.getLogger()
        logger.debug(MarkerFactory.getMarker("LargeScreen"), "$calledFrom: ${activity::class.simpleName} requestedOrientation=${orientationName(requestedOrientation)}, LARGE_SCREEN= $isPortrait")
    }

    fun onCreate(setRequestedOrientation: (Int) -> Unit) {
        logOrientation("onCreate")
        // With a null provider nothing is collected, so onCreate only logs and the orientation is
        // left as it is.
        provider?.let {
            scope.launch {
                // A StateFlow hands a new collector its current value first, so an orientation is
                // requested as soon as collection starts; collection lasts as long as the
                // lifecycle scope.
                it.observeFoldState().collect {
                    foldState = it
                    var newOrientation = if (foldState == FoldState.FOLDED) {
                        // Without a saved value, for example when the first state is folded, an
                        // IllegalStateException is thrown inside the coroutine if no activity
                        // entry matches this class name.
                        savedOrientation ?:
                        // otherwise it is the default configured orientation in the manifest
                        ((activity.packageManager.getPackageInfoCompat(activity.packageName, PackageManager.GET_ACTIVITIES).activities)
                            ?.firstOrNull { ai: ActivityInfo -> ai.name
                            .equals(activity.javaClass.name) }
                            ?.screenOrientation ?: throw IllegalStateException("Unable to retrieve app orientation"))
                    } else {
                        // Saved before switching so that folding again can restore it; a second unfolded state keeps it.
                        if (activity.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) savedOrientation = activity.requestedOrientation
                        // Example: unfolding while PORTRAIT saves PORTRAIT and requests
                        // FULL_SENSOR; folding afterwards requests PORTRAIT again.
                        ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                    }
                    // Applied through the caller's callback, so the activity's
                    // requestedOrientation changes only if that callback sets it.
                    setRequestedOrientation(newOrientation)

                    logOrientation("foldState:$it")
                }
            }
        }
    }
}
