/*
 * Tracks whether device storage is not low, as a Boolean state driven by the two device storage
 * broadcasts. Incoming broadcasts set the state, and the starting value comes from the sticky
 * broadcast matched by the same filter.
 */
package constraints.tracker

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import logging.Logger
import taskexecutor.TaskExecutor

/**
* Tracks the storage not low state
*/
class StorageNotLowTracker(context: Context, taskExecutor: TaskExecutor) : ReceiverConstraintTracker<Boolean>(context, taskExecutor) {
    override fun createIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_DEVICE_STORAGE_OK)
            addAction(Intent.ACTION_DEVICE_STORAGE_LOW)
        }
        return intentFilter
    }

    /**
     * Any other action leaves the current state unchanged.
     */
    override fun onBroadcastReceived(intent: Intent) {
        if (intent.action == null) {
            return
        }
        Logger.get()

        when (intent.action) {
            Intent.ACTION_DEVICE_STORAGE_OK -> state = true
            Intent.ACTION_DEVICE_STORAGE_LOW -> state = false
        }
    }


    override fun readSystemState(): Boolean {
        // The filter is rebuilt here so the sticky read matches exactly the actions that
        // broadcasts update.
        val ifilter = createIntentFilter()
        // Without a sticky storage broadcast, storage is treated as not low.
        val intent = context.registerReceiver(null, ifilter)
        if (intent?.action == null) return true
        return when (intent.action) {
            Intent.ACTION_DEVICE_STORAGE_OK -> true
            Intent.ACTION_DEVICE_STORAGE_LOW -> false
            else -> false
        }
    }
}
