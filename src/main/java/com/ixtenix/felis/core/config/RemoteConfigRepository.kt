/*
 * Defines a remote config source: observable result state, suspend reads of parsed config and raw
 * data, and refresh requests.
 */
package com.ixtenix.felis.core.config

import androidx.lifecycle.LiveData
import app.config3.ConfigResult
import app.config3.ConfigRoot
import app.config3.PendingRefreshReason

interface RemoteConfigRepository {

    fun getStateFlow(): LiveData<ConfigResult>

    suspend fun getConfig(): ConfigRoot?

    suspend fun getRawData(): String?

    fun refresh(pendingRefreshReason: PendingRefreshReason? = null)
}
