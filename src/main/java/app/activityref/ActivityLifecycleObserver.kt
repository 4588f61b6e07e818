package app.activityref

import androidx.lifecycle.a0_2
import androidx.lifecycle.e_2

class ActivityLifecycleObserver(
    val tracker: ActivityTracker
) : e_2 {

    override fun O(owner: a0_2) {
        // Intentionally empty.
    }

    override fun F0(owner: a0_2) {
        // Intentionally empty.
    }

    override fun U(owner: a0_2) {
        // Intentionally empty.
    }

    override fun v(owner: a0_2) {
        // get() may already be null if the activity was collected; the safe calls then skip this.
        tracker.activityRef.get()?.lifecycle?.c(tracker.lifecycleObserver)
        // Clearing only now keeps the activity reachable for the line above.
        tracker.activityRef.clear()
    }

    override fun z(owner: a0_2) {
        // Intentionally empty.
    }

    override fun u(owner: a0_2) {
        // Intentionally empty.
    }
}
