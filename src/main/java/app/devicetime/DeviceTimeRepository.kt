/*
 * Persistence calls for boot count and time deltas; storeSystemBootCount is the only one that does
 * not suspend.
 */
package app.devicetime

internal interface DeviceTimeRepository {

    suspend fun loadSystemBootCount(): Int

    fun storeSystemBootCount( bootCount: Int, deltaTimeLocal: Long)

    suspend fun storeLocalDeltaTime( deltaTimeLocal: Long)

    suspend fun loadDeltaTimeLocal() : Long

    /**
     * DeviceTimeImpl passes its clockSynced flag as updatePurchaseState.
     */
    suspend fun storeDeltaTime(serverTimeDelta: Long, localDeltaTimeSync: Long, updatePurchaseState: Boolean)
}
