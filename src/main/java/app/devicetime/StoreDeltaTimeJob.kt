/*
 * Saves the server delta, the local delta at sync time and the clock-synced flag together.
 */
package app.devicetime

import android.content.SharedPreferences
import androidx.core.content.edit
import javax.inject.Provider

suspend fun storeDeltaTimeJob(
    prefs: Provider<SharedPreferences>,
    serverTimeDelta: Long,
    localDeltaTimeSync: Long,
    updatePurchaseState: Boolean
) {
    // commit = true writes the values synchronously instead of queueing them like apply.
    prefs.get().edit(commit = true) {
        putLong("DeviceTime.serverDeltaTime", serverTimeDelta)
        putLong("DeviceTime.localDeltaTimeSync", localDeltaTimeSync)
        // The key is clockSynced, but its value comes from updatePurchaseState.
        putBoolean("DeviceTime.clockSynced", updatePurchaseState)
    }
}
