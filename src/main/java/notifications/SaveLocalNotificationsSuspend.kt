/*
 * Serializes each notification to JSON under notification_<internalId> on the storage dispatcher
 * and commits synchronously; notification.count is not changed here.
 */
package notifications

import com.ixtenix.felis.core.notifications.NotificationData
import kotlinx.coroutines.withContext

suspend fun NotificationRepository.saveLocalNotifications(notifications: ArrayList<NotificationData>) {
    withContext(storageDispatcher) {
        val sharedPreferences = sharedPreferences.get()
        val editor = sharedPreferences.edit()
        for (n in notifications) {
            editor.putString(
                "notification_" + n.internalId,
                jsonParser.toJson(
                    NotificationData::class.java,
                    n
                )
            )
        }
        editor.commit()
    }
}
