/*
 * Stores count under notification.count on the storage dispatcher, the key both count getters read
 * and deleteLocalNotifications resets.
 */
package notifications

import kotlinx.coroutines.withContext

suspend fun NotificationRepository.saveNotificationCount(count: Int) {
    withContext(storageDispatcher) {
        val sharedPreferences = sharedPreferences.get()
        val editor = sharedPreferences.edit()
        editor.putInt(
            "notification.count",
            count
        )
        editor.commit()
    }
}
