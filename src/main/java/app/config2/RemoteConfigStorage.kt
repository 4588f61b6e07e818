/*
 * Declares the persisted remote-config state: build version, crash flag, last update time and
 * pending refresh reasons. The default methods just forward to these members. setForceRefresh
 * edits the pending list through updatePendingRefreshReasons, so implementations decide how that
 * edit is guarded.
 */
package app.config2

import app.config3.PendingRefreshReason

interface RemoteConfigStorage {

    var versionCode: Long
    var appCrashed: Boolean
    var lastUpdate: Long

    fun clear()

    fun getPendingRefreshReasons(): List<PendingRefreshReason>
    fun updatePendingRefreshReasons(operation: (MutableList<PendingRefreshReason>) -> Unit)

    fun hasCrashed(): Boolean = appCrashed
    fun lastRefreshTime(): Long = lastUpdate
    fun setLastRefreshTime(time: Long) { lastUpdate = time }
    fun buildVersion(): Long = versionCode
    fun setBuildVersion(version: Long) { versionCode = version }
    fun pendingRefreshReasons(): List<PendingRefreshReason> = getPendingRefreshReasons()

    /**
     * ForceRefresh is kept in the pending list, so a forced refresh skips the freshness check.
     */
    fun setForceRefresh(force: Boolean) = updatePendingRefreshReasons { reasons ->
        reasons.remove(PendingRefreshReason.ForceRefresh)
        // Removing before adding means repeated calls with true leave one ForceRefresh, and false
        // removes it.
        if (force) reasons.add(PendingRefreshReason.ForceRefresh)
    }
}
