/*
 * Same lookup as getLocalNotificationCount: reads notification.count on the storage dispatcher,
 * defaulting to 0.
 */
package notifications

import kotlinx.coroutines.withContext

suspend fun NotificationRepository.getNotificationCount(): Int =
    withContext(storageDispatcher) {
        val sharedPreferences = sharedPreferences.get()
        sharedPreferences.getInt(
            "notification.count",
            0
        )
    }
