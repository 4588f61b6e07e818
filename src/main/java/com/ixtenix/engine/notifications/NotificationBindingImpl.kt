/*
 * Links app launches to analytics and passes reminder requests to local notifications. Building
 * the object registers it on the activity's lifecycle, so each resume checks the shared
 * NotificationBinding.LaunchExtras holder once and logs a click event for a notification launch.
 * Reminder calls hand their work to the injected coroutine scope and return before it runs.
 */
package com.ixtenix.engine.notifications

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import analytics3.BaseAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import analytics4.AnalyticsEvent
import app.notifications.local.LocalNotifications
import app.lazy.LogUtils
import org.slf4j.MarkerFactory

class NotificationBindingImpl(
    activity: FragmentActivity,
    private val analytics: BaseAnalytics,
    private val localNotifications: LocalNotifications,
    private val singleScope: CoroutineScope
) : NotificationBinding, DefaultLifecycleObserver {
    init {
        // Registering here ties onResume to every later resume of the given activity; no separate
        // start call is needed.
        activity.lifecycle.addObserver(this)
    }

    override fun onResume(owner: LifecycleOwner) {
        singleScope.launch {
            // The holder is read and then set to null, so a later resume without new extras finds
            // null and logs nothing a second time.
            val launchExtras = NotificationBinding.LaunchExtras.launchExtras
            NotificationBinding.LaunchExtras.launchExtras = null

            launchExtras?.let {
                val appLaunchedViaNotification: Long =
                    it.getLong("appLaunchedViaNotification", 0L)

                val logger = LogUtils.getLogger()
                val s = "Notifications"
                val marker = MarkerFactory.getMarker(s)

                // A zero or absent flag skips logging; for example a Bundle with
                // appLaunchedViaNotification = 5 and altId "r1" logs notification/click with
                // param1 "r1".
                appLaunchedViaNotification.takeIf {
                    it != 0L
                }?.run {
                    // Inside run, it still refers to the Bundle; a missing altId becomes the
                    // string "null" through toString on a null value.
                    val altId = it.getString("altId").toString()
                    analytics.logEventIfActive(
                        AnalyticsEvent(
                            "notification", "click", param1 = altId
                        )
                    )
                }
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {

    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun setReminders(jsonString: String) {
        val logger = LogUtils.getLogger()
        val s = "Notifications"
        val marker = MarkerFactory.getMarker(s)
        singleScope.launch {
            localNotifications.setNotifications(jsonString)
        }
    }

    override fun clearReminders() {
        val logger = LogUtils.getLogger()
        val s = "Notifications"
        val marker = MarkerFactory.getMarker(s)
        singleScope.launch {
            localNotifications.clearNotifications()
        }
    }
}
