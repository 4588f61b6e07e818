package com.a11.compliance.core.networking.connectivity

import app.compliance2.ComplianceRendererController

interface ConnectivityObserver {
    fun isNetworkAvailable(): Boolean
    fun addListener(listener: ComplianceRendererController)
    fun removeListener(listener: ComplianceRendererController)

    /**
     * Both callbacks default to no-ops, so implementers override only the events they need.
     */
    interface OnNetworkAvailableListener {
        fun onNetworkAvailable() {}
        fun onNetworkLost() {}
    }

}
