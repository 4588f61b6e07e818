package display

import android.app.Activity
import app.util.getActivityInfoCompat

/**
 * Gives the activity back the orientation its manifest entry declares, undoing a lock set at run
 * time.
 */
fun Activity.restoreOrientation() {
    requestedOrientation = packageManager.getActivityInfoCompat(this, javaClass).screenOrientation
}
