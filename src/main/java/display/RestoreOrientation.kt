package display

import android.app.Activity

/**
 * Gives the activity back the orientation its manifest entry declares, undoing a lock set at run
 * time.
 */
fun Activity.restoreOrientation() {
    @Suppress("DEPRECATION")
    requestedOrientation = packageManager.getActivityInfo(componentName, 0).screenOrientation
}
