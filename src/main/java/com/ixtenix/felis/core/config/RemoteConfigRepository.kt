package com.ixtenix.felis.core.config

import app.config3.PendingRefreshReason
import app.util.MainThreadLiveData

interface RemoteConfigRepository {

    val stateFlow: MainThreadLiveData

    suspend fun fetchRemote()

    fun initialize()

    suspend fun activate()

    /**
     * The reason defaults to null, so callers may refresh without one.
     */
    fun refresh(pendingRefreshReason: PendingRefreshReason? = null)
}
