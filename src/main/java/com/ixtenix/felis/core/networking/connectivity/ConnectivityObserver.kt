/*
 * Answers queries about the current network and notifies added listeners when a network appears or
 * is lost.
 */
package com.ixtenix.felis.core.networking.connectivity

interface ConnectivityObserver {
    fun isNetworkAvailable(): Boolean
    fun isVpnConnected(): Boolean
    fun isMetered(): Boolean

    /**
     * Null when there is no validated network.
     */
    fun getConnectionType(): ConnectionType?
    fun addListener(listener: OnNetworkAvailableListener)
    fun removeListener(listener: OnNetworkAvailableListener)

    enum class ConnectionType { Wifi, Mobile }

    interface OnNetworkAvailableListener {
        /**
         * Both callbacks have empty defaults, so a listener overrides only what it needs.
         */
        fun onNetworkAvailable() {}
        fun onNetworkLost() {}
    }
}
