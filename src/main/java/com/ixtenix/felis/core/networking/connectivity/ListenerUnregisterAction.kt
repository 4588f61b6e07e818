package com.ixtenix.felis.core.networking.connectivity

/**
 * Internal action that unregisters a listener from the observer.
 */
class ListenerUnregisterAction(
    private val observer: ConnectivityObserver,
    private val listener: NetworkAvailableContinuation
) : (Throwable?) -> Unit {
    /**
     * The throwable is ignored, so the listener is removed whatever the cause, even when it is
     * null.
     */
    override fun invoke(throwable: Throwable?) {
        observer.removeListener(listener)
    }
}
