/*
 * Keeps the id of the last session that got a heartbeat in shared preferences, reading and writing
 * on the given dispatcher.
 */
package factory.session

import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import dagger.Lazy

class HeartbeatRepository constructor(
    internal val storageDispatcher: CoroutineDispatcher,
    internal val sharedPreferences: Lazy<SharedPreferences>
) {

    suspend fun getLastSessionId(): Long? = withContext(storageDispatcher) {
        // -1 marks that no session id was stored yet
        val lastSessionId = sharedPreferences.get().getLong("HeartbeatRepository.lastSessionId", -1L)
        // Any negative stored value counts as absent too.
        if (lastSessionId <= -1L) null else lastSessionId
    }

    suspend fun saveLastSessionId(sessionId: Long) {
        withContext(storageDispatcher) {
            val editor = sharedPreferences.get().edit()
            editor.putLong("HeartbeatRepository.lastSessionId", sessionId)
            // apply updates the in-memory value at once and writes to disk in the background.
            editor.apply()
        }
    }
}
