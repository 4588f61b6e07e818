/*
 * Holds what the notification extension functions share: a SharedPreferences provider whose get()
 * each of them calls, the dispatcher they all switch to, and a JSON serializer.
 */
package notifications

import android.content.SharedPreferences
import javax.inject.Provider
import injection.JsonSerializer
import kotlinx.coroutines.CoroutineDispatcher

class NotificationRepository(
    val sharedPreferences: Provider<SharedPreferences>,
    val storageDispatcher: CoroutineDispatcher,
    val jsonParser: JsonSerializer
) {
    companion object
}
