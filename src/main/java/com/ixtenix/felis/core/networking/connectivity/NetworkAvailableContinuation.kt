package com.ixtenix.felis.core.networking.connectivity

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Internal listener implementation that resumes the continuation when network becomes available.
 */
class NetworkAvailableContinuation(
    private val observer: ConnectivityObserver,
    private val continuation: CancellableContinuation<Unit>
) : ConnectivityObserver.OnNetworkAvailableListener {
    override fun onNetworkAvailable() {
        // Removes itself before resuming, so a later availability report does not resume the same
        // continuation twice, which would throw.
        observer.removeListener(this)
        continuation.resume(Unit)
    }
}
