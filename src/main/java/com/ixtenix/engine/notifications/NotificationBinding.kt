package com.ixtenix.engine.notifications

import android.os.Bundle

interface NotificationBinding {

    fun setReminders(jsonString: String)

    fun clearReminders()

    // Extras of the launch intent, consumed once on resume
    object LaunchExtras {
        // Null means nothing is pending, and onResume then does nothing.
        var launchExtras: Bundle? = null
    }
}
