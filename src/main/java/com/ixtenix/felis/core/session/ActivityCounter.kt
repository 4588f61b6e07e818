/*
 * Shared count of started activities, plus the listener told about foreground and background
 * switches.
 */
package com.ixtenix.felis.core.session

class ActivityCounter {

    internal var startedCount = 0

    var listener: ActivityCounterListener? = null

    interface ActivityCounterListener {
        fun onForeground()
        fun onBackground()
    }
}
