/*
 * Groups one tracker per constraint. Every tracker is built on the application context, and each
 * one can be swapped out through its constructor default. The network tracker class depends on the
 * platform level at construction time.
 */
package constraints.tracker

import android.content.Context
import android.os.Build
import constraints.NetworkState
import taskexecutor.TaskExecutor

class Trackers(
    context: Context,
    taskExecutor: TaskExecutor,
    val batteryChargingTracker: ConstraintTracker<Boolean> =
        BatteryChargingTracker(context.applicationContext, taskExecutor),
    val batteryNotLowTracker: BatteryNotLowTracker =
        BatteryNotLowTracker(context.applicationContext, taskExecutor),
    val networkStateTracker: ConstraintTracker<NetworkState> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NetworkStateTracker(context.applicationContext, taskExecutor)
        } else {
            NetworkStateTrackerPre24(context.applicationContext, taskExecutor)
        },
    val storageNotLowTracker: ConstraintTracker<Boolean> =
        StorageNotLowTracker(context.applicationContext, taskExecutor)
)
