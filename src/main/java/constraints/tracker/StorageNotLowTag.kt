/*
 * Holds the prefixed logger tag used for storage tracking messages.
 */
package constraints.tracker

import logging.Logger

internal object StorageNotLowTag {
    val TAG = Logger.tagWithPrefix("StorageNotLowTracker")
}
