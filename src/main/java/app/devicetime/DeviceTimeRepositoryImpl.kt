/*
 * Persists device-clock bookkeeping in SharedPreferences: a local delta, a server delta paired
 * with the local delta at sync time, a synced flag and a system boot count. The suspend methods
 * move their work onto storageDispatcher. Every write uses commit = true, so the values are on
 * disk when the call returns. The preferences are fetched from the Lazy only when a method first
 * needs them.
 */
package app.devicetime

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import dagger.Lazy

class DeviceTimeRepositoryImpl(
    private val storageDispatcher: CoroutineDispatcher,
    private val prefs: Lazy<SharedPreferences>,
) : DeviceTimeRepository {

    override suspend fun loadDeltaTimeLocal(): Long =
        withContext(storageDispatcher) {
            // Returns 0 when the key has never been written.
            prefs.get().getLong("DeviceTime.localDeltaTime", 0L)
        }

    override suspend fun storeLocalDeltaTime(deltaTime: Long) {
        withContext(storageDispatcher) {
            prefs.get().edit(commit = true) {
                putLong("DeviceTime.localDeltaTime", deltaTime)
            }
        }
    }

    /**
     * This method is not suspending and not dispatched, so the commit runs on the caller's thread.
     * In one commit it sets the local delta to clockDelta and clears the server delta, the
     * sync-time delta and the synced flag.
     */
    override fun storeSystemBootCount(systemBootCount: Int, clockDelta: Long) {
        val sharedPreferences = prefs.get()
        sharedPreferences.edit(commit = true) {
            putLong("DeviceTime.localDeltaTime", clockDelta)
            putLong("DeviceTime.serverDeltaTime", 0L)
            putLong("DeviceTime.localDeltaTimeSync", 0L)
            putBoolean("DeviceTime.clockSynced", false)
            putInt("DeviceTime.systemBootCount", systemBootCount)
        }
    }

    override suspend fun storeDeltaTime(serverDeltaTime: Long, localDeltaTime: Long, clockSynced: Boolean) {
        withContext(storageDispatcher) {
            prefs.get().edit(commit = true) {
                // This writes the sync-time key, not the key read by loadDeltaTimeLocal, so the
                // delta stored by storeLocalDeltaTime is kept.
                putLong("DeviceTime.localDeltaTimeSync", localDeltaTime)
                putLong("DeviceTime.serverDeltaTime", serverDeltaTime)
                putBoolean("DeviceTime.clockSynced", clockSynced)
            }
        }
    }

    override suspend fun loadSystemBootCount(): Int =
        withContext(storageDispatcher) {
            prefs.get().getInt("DeviceTime.systemBootCount", 0)
        }
}
