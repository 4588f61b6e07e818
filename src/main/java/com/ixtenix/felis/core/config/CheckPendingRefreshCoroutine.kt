package com.ixtenix.felis.core.config

class CheckPendingRefreshCoroutine internal constructor(
    private val repositoryImpl: RemoteConfigRepositoryImpl
) {

    /**
     * Nothing happens when no reasons are pending; refresh() is called without a reason argument.
     */
    operator fun invoke() {
        if (repositoryImpl.metadata.pendingRefreshReasons().isNotEmpty()) {
            // If the current state of the reasons is not empty, make a refresh
            repositoryImpl.refresh()
        }
    }
}
