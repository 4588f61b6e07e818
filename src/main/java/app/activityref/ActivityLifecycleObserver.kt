/*
 * Observer that ignores every lifecycle event except destroy. On destroy it detaches the tracker's
 * observer from the tracked activity and clears the weak reference, so the tracker no longer
 * refers to the activity.
 */
package app.activityref

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.DefaultLifecycleObserver

class ActivityLifecycleObserver(
    val tracker: ActivityTracker
) : DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) {
        // Intentionally empty.
    }

    override fun onStop(owner: LifecycleOwner) {
        // Intentionally empty.
    }

    override fun onPause(owner: LifecycleOwner) {
        // Intentionally empty.
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // If the activity has already been collected, get() returns null and removal is skipped.
        tracker.activityRef.get()?.lifecycle?.removeObserver(tracker.lifecycleObserver)
        tracker.activityRef.clear()
    }

    override fun onStart(owner: LifecycleOwner) {
        // Intentionally empty.
    }

    override fun onCreate(owner: LifecycleOwner) {
        // Intentionally empty.
    }
}
