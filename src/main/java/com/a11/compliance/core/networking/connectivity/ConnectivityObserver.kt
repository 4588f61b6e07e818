/*
 * Contract for checking network availability and registering listeners told when the network is
 * gained or lost; both listener callbacks default to doing nothing.
 */
package com.a11.compliance.core.networking.connectivity

interface ConnectivityObserver {
    fun isNetworkAvailable(): Boolean
    fun addListener(listener: OnNetworkAvailableListener)
    fun removeListener(listener: OnNetworkAvailableListener)

    interface OnNetworkAvailableListener {
        fun onNetworkAvailable() {}
        fun onNetworkLost() {}
    }

}
