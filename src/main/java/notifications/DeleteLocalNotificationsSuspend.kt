/*
 * Clears stored notifications on the storage dispatcher by removing keys notification_0 up to
 * notification_(count-1), then resetting notification.count to 0.
 */
package notifications

import kotlinx.coroutines.withContext

suspend fun NotificationRepository.deleteLocalNotifications(notificationCount: Int) {
    withContext(storageDispatcher) {
        val sharedPreferences = sharedPreferences.get()
        val editor = sharedPreferences.edit()
        // A count of 0 or less skips the loop and only resets the count; entries at indexes at or
        // above notificationCount stay stored.
        for (i in 0 until notificationCount) {
            editor.remove(
                "notification_" +
                        i
            )
        }
        editor.putInt(
            "notification.count",
            0
        )
        editor.commit()
    }
}
