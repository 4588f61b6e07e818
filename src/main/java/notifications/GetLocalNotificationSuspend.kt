/*
 * Returns the JSON stored under notification_<index>, read on the storage dispatcher, or null when
 * that key is absent.
 */
package notifications

import kotlinx.coroutines.withContext

suspend fun NotificationRepository.getLocalNotification(index: Int): String? =
    withContext(storageDispatcher) {
        val sharedPreferences = sharedPreferences.get()
        sharedPreferences.getString(
            "notification_" + index,
            null
        )
    }
