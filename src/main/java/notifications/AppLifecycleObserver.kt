/*
 * Implements DefaultLifecycleObserver with an empty body for each of the six lifecycle callbacks,
 * so attaching it to a lifecycle runs nothing; the four constructor values are only kept as public
 * properties.
 */
package notifications

import analytics3.BaseAnalytics
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import lifecycle.LifecycleHolder

class AppLifecycleObserver(
    val context: Context,
    val notificationBuilder: NotificationBuilder,
    val analytics: BaseAnalytics,
    val applicationState: LifecycleHolder
) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {}

    override fun onStart(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {}

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {}
}
