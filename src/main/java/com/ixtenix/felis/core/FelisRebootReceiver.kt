/*
 * Handles the device boot broadcast by telling the file uploader the system rebooted and then
 * rescheduling every stored local notification. Each stored entry is read by index from the
 * notification repository, parsed from JSON with the shared preferences object, and passed to the
 * alarm scheduler. Rescheduling runs in a coroutine, so tagged breadcrumbs mark the start and end
 * of the handler around it.
 */
package com.ixtenix.felis.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.notifications.local.BundleFactory as h_2
import com.ixtenix.felis.core.notifications.NotificationData
import app.component2.AppComponent
import app.component2.AppComponentImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import felis.component.RebootLogMarker
import felis.component.ServiceLocator
import app.lazy.LogUtils as Loggers
import reporting.ErrorReporter
import app.notifications.local.LocalNotificationScheduler
import notifications.getLocalNotification
import notifications.getLocalNotificationCount

class FelisRebootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        h_2.logWithMarker("Notifications", "getMarker(...)", Loggers.logger())
        // A null intent or any other action skips everything below, so only the log call above
        // runs.
        if (intent?.action == Intent.ACTION_BOOT_COMPLETED) {
            val notificationRepository =
                (AppComponent.instance as AppComponentImpl).notificationRepository
            val component = AppComponent.instance as AppComponentImpl
            val preferences = component.preferences.get()
            // The scheduler and the JSON parsing below both use this same preferences instance.
            val localNotificationScheduler = LocalNotificationScheduler(
                component.context, preferences
            )
            ErrorReporter.recordTaggedBreadcrumb(RebootLogMarker.marker.name, "start")
            val fileUploader = (ServiceLocator.component as AppComponentImpl)
                .fileUploader.get()
            fileUploader.onSystemReboot()
            // The SupervisorJob stops a failing child from cancelling the scope. Nothing ties the
            // scope to the receiver, so onReceive returns while the work may still be running.
            val scope =
                CoroutineScope((AppComponent.instance as AppComponentImpl).singleDispatcher.get() + SupervisorJob())
            // Re-schedule the stored local notifications after the device restarts
            scope.launch {
                val count = notificationRepository.getLocalNotificationCount()
                // A count of zero schedules nothing, and null entries are skipped.
                for (i in 0 until count) {
                    val data = notificationRepository.getLocalNotification(i)
                    if (data != null) {
                        h_2.logWithMarker("Notifications", "getMarker(...)", Loggers.logger())
                        // Entries that parse to null are not scheduled.
                        val notificationData = preferences.fromJson(
                            NotificationData::class.java, data
                        )
                        if (notificationData != null) localNotificationScheduler.scheduleAlarm(
                            notificationData
                        )
                    }
                }
            }
            // launch does not wait for its coroutine, so this breadcrumb can be recorded before
            // any alarm is rescheduled.
            ErrorReporter.recordTaggedBreadcrumb(RebootLogMarker.marker.name, "end")
        }
    }
}
