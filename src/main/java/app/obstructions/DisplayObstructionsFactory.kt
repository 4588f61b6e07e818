/*
 * Hands out the DisplayObstructions instance for an activity. It looks one up or creates it in an
 * ActivityScopedCache keyed by the activity, then casts the result.
 */
package app.obstructions

import android.app.Activity
import androidx.activity.ComponentActivity
import app.callbacks.SwitchFunction0
import app.util.ActivityScopedCache

object DisplayObstructionsFactory {
    private val instances = ActivityScopedCache<Any?>()

    fun getInstance(activity: Activity): DisplayObstructions {
        // Only ComponentActivity is accepted; any other Activity fails fast with
        // IllegalArgumentException.
        require(activity is ComponentActivity) {"Activity must extends ComponentActivity"}

        return instances.getOrCreate(activity, SwitchFunction0(2, activity)) as DisplayObstructions
    }
}
