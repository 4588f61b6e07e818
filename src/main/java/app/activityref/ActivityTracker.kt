/*
 * Holds an activity only weakly and watches its lifecycle until it is destroyed.
 */
package app.activityref

import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference

class ActivityTracker (activity: FragmentActivity) {
    val activityRef: WeakReference<FragmentActivity> = WeakReference(activity)
    /**
     * Initialized before init runs, so it is ready to register.
     */
    val lifecycleObserver = ActivityLifecycleObserver(this)

    init {
        activity.lifecycle.addObserver(lifecycleObserver)
    }
}
