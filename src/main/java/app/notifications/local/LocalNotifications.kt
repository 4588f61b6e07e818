/*
 * Parses a JSON list of notifications, numbers them from a persisted counter, and then schedules
 * their alarms while saving the list. Clearing deletes the stored entries and cancels alarms by
 * rebuilding their PendingIntents. Both paths run under one Mutex, so they never overlap.
 */
package app.notifications.local

import android.app.PendingIntent
import android.content.Intent
import com.ixtenix.felis.core.notifications.NotificationData
import com.ixtenix.felis.core.notifications.local.LocalNotificationReceiver
import injection.JsonSerializer
import java.lang.reflect.ParameterizedType
import com.squareup.moshi.Types
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import notifications.NotificationRepository
import notifications.deleteLocalNotifications
import notifications.getLocalNotificationCount
import notifications.getNotificationCount
import notifications.saveLocalNotifications
import notifications.saveNotificationCount

class LocalNotifications(
    private val scheduler: LocalNotificationScheduler,
    private val repository: NotificationRepository,
    private val jsonParser: JsonSerializer,
    private val defaultDispatcher: CoroutineDispatcher
) {

    private val mutex: Mutex = Mutex()

    suspend fun clearNotifications() {
        mutex.withLock {
            val count = repository.getLocalNotificationCount()
            repository.deleteLocalNotifications(count.toInt())
            val alarmManager = scheduler.alarmManager
            // Each alarm is cancelled through a PendingIntent with the same receiver and request
            // code, since extras are not part of the match. For example, with count 3 the request
            // codes 0, 1 and 2 are cancelled.
            for (i in 0 until count) { // cancel all alarms
                val intent = Intent(scheduler.context, LocalNotificationReceiver::class.java).apply {
                    putExtra("id", i)
                }
                val pendingIntent = PendingIntent.getBroadcast(scheduler.context, i.toInt(), intent, PendingIntent.FLAG_IMMUTABLE)
                alarmManager.cancel(pendingIntent)
            }
        }
    }

    suspend fun setNotifications(data: String) {
        val type: ParameterizedType = Types.newParameterizedType(MutableList::class.java, NotificationData::class.java)
        // A null parse result becomes an empty list. The counter is then saved unchanged and an
        // empty list is stored.
        val notificationList: ArrayList<NotificationData> = (jsonParser.fromJsonType(type, data) as ArrayList<NotificationData>?) ?: ArrayList()
        // Holding the mutex keeps clearNotifications and another setNotifications from
        // interleaving with numbering, scheduling and saving.
        mutex.withLock {
            // Ids continue from the stored counter. With counter 5 and three entries, they get 5,
            // 6 and 7, and 8 is saved.
            var id = repository.getNotificationCount()
            for(notification in notificationList) {
                notification.internalId = id++.toInt()
            }
            repository.saveNotificationCount(id)
            // coroutineScope waits for both jobs, so the mutex is released only after alarms are
            // set and the list is saved. The two jobs may run concurrently on defaultDispatcher.
            coroutineScope {
                withContext(defaultDispatcher) {
                    launch {
                        for(notification in notificationList) {
                            scheduler.scheduleAlarm(notification)
                        }
                    }
                    launch {
                        repository.saveLocalNotifications(notificationList)
                    }
                }
            }
        }
    }

}
