/*
 * Reads notification.count on the storage dispatcher, returning 0 when the key has never been
 * written.
 */
package notifications

import kotlinx.coroutines.withContext

suspend fun NotificationRepository.getLocalNotificationCount(): Int =
    withContext(storageDispatcher) {
        val sharedPreferences = sharedPreferences.get()
        sharedPreferences.getInt(
            "notification.count",
            0
        )
    }
