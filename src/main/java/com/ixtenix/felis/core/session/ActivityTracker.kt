/*
 * Counts started activities in the shared ActivityCounter and tells its listener when the count
 * leaves zero or returns to it. All other lifecycle callbacks do nothing.
 */
package com.ixtenix.felis.core.session

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ActivityTracker(private val counter: ActivityCounter) : Application.ActivityLifecycleCallbacks {

    override fun onActivityPaused(activity: Activity) {
        /* ignore */
    }

    override fun onActivityResumed(activity: Activity) {
        /* ignore */
    }

    override fun onActivityStarted(activity: Activity) {
        counter.startedCount += 1
        // Only the step from 0 to 1 fires, so moving between activities doesn't signal foreground
        // again.
        if (counter.startedCount == 1) {
            counter.listener?.onForeground()
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        /* ignore */
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        /* ignore */
    }

    override fun onActivityStopped(activity: Activity) {
        counter.startedCount -= 1
        // Reaching 0 means no activity is started any more.
        if (counter.startedCount == 0) {
            counter.listener?.onBackground()
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        /* ignore */
    }
}
