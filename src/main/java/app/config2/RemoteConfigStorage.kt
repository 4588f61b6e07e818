package app.config2

import app.config3.PendingRefreshReason

interface RemoteConfigStorage {

    var versionCode: Long
    var appCrashed: Boolean
    var lastUpdate: Long

    fun clear()

    fun getPendingRefreshReasons(): List<PendingRefreshReason>
    /**
     * The list passed to operation is edited in place, then saved as the new value.
     */
    fun updatePendingRefreshReasons(operation: (MutableList<PendingRefreshReason>) -> Unit)
}
