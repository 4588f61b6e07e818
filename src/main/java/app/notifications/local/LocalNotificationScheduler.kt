/*
 * Schedules one wake-up alarm per notification. Each alarm is keyed by the notification's internal
 * id and broadcasts to LocalNotificationReceiver at the notification's fire time.
 * LocalNotifications also uses this class's context and its lazily fetched alarm manager to cancel
 * alarms.
 */
package app.notifications.local

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.lazy.LogUtils
import com.ixtenix.felis.core.notifications.NotificationData
import com.ixtenix.felis.core.notifications.local.LocalNotificationReceiver
import injection.JsonSerializer
import org.slf4j.Logger
import org.slf4j.MarkerFactory

class LocalNotificationScheduler(
    val context: Context,
    private val jsonParser: JsonSerializer
) {

    val alarmManager by lazy { context.getSystemService(Context.ALARM_SERVICE) as AlarmManager }

    /**
     * Any alarm under the same id is cancelled first, so calling this again replaces it. A null or
     * past fireTime, such as one second before now, leaves that id with no alarm.
     */
    fun scheduleAlarm(data: NotificationData) {
        val id = data.internalId
        val intent = Intent(context, LocalNotificationReceiver::class.java).apply {
            putExtra("id", id)
        }
        // The id is the request code. Cancel matches on request code and intent, not extras, so a
        // PendingIntent built the same way elsewhere cancels this alarm.
        val pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE)
        alarmManager.cancel(pendingIntent)
        val fireTime = data.fireTime
        if(fireTime != null && fireTime > System.currentTimeMillis()) {
            try {
                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    fireTime,
                    pendingIntent
                )
            } catch (exception: NullPointerException) {
                // The alarm could not be set; only log it
                BundleFactory.logWithMarker("Notifications", "getMarker(...)", LogUtils.getLogger())
            }
        }
    }

}

/**
 * Checks that the named marker exists, as the library's marker helper does, then touches the logger.
 */
internal object BundleFactory {
    fun logWithMarker(name: String?, expression: String?, logger: Logger) {
        if (MarkerFactory.getMarker(name) == null) {
            throw NullPointerException("$expression must not be null")
        }
        logger.javaClass
    }
}
