/*
 * Shares one system network callback among all listeners and relays network gain and loss to them.
 * The first listener added registers that callback for networks with internet capability; removing
 * the last one unregisters it. Events reach listeners through coroutines launched in the given
 * scope. Whether a network counts as available is left to the subclass's isNetworkAvailable, which
 * gates every availability report. The callback remembers the last network it reported so that
 * capability updates on that same network are not reported again.
 */
package com.a11.compliance.core.networking.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.compliance.core.AppLogger
import app.util.addSynchronized
import app.util.forEachSynchronized

/**
 * Notifies the registered listeners when the network becomes available or is lost.
 * Subclasses decide when the network counts as available.
 */
abstract class ConnectivityObserverBase(
    val context: Context,
    private val scope: CoroutineScope,
) : ConnectivityObserver {

    /**
     * Listener list guarded by its own monitor; whether it is empty decides whether the system
     * callback should be registered.
     */
    val listeners = ArrayList<ConnectivityObserver.OnNetworkAvailableListener>()

    override fun addListener(listener: ConnectivityObserver.OnNetworkAvailableListener) {
        // Adding and checking the size under one lock means only the listener that takes the list
        // from zero to one registers the callback.
        val isFirst = synchronized(listeners) {
            listeners.addSynchronized(listener)
            listeners.size == 1
        }

        if (isFirst) {
            // Registering only reports networks that match, so with no usable network nothing
            // would arrive; listeners are told of the loss at once instead.
            if (!isNetworkAvailable()) {
                scope.launch {
                    listeners.forEachSynchronized { it.onNetworkLost() }
                }
            }

            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val networkRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()


            // SecurityException is caught first because it is a RuntimeException too; after either
            // failure the listener stays in the list but gets no network events.
            try {
                connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
            } catch (e: SecurityException) {
                if (AppLogger.enabled) {
                    AppLogger.fileLogger.log("Registering network callback failed")
                }
            } catch (e: RuntimeException) {
                if (AppLogger.enabled) {
                    AppLogger.fileLogger.log("Too much network callback registered")
                }
            }
        }
    }

    override fun removeListener(listener: ConnectivityObserver.OnNetworkAvailableListener) {
        synchronized(listeners) {
            listeners.remove(listener)
        }

        // Reached even when the listener was never in the list, so an empty list can lead to
        // unregistering a callback that was never registered.
        if (listeners.isEmpty()) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            try {
                connectivityManager.unregisterNetworkCallback(networkCallback)
            } catch (e: SecurityException) {
                if (AppLogger.enabled) {
                    AppLogger.fileLogger.log("Unregistering network callback failed")
                }
            } catch (e: IllegalArgumentException) {
                if (AppLogger.enabled) {
                    AppLogger.fileLogger.log("Network callback is not registered")
                }
            }
        }
    }

    /**
     * The same callback instance must be used for registering and unregistering, so it is held in
     * one field.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // Last network seen, so capability changes of the same network are not reported again.
        private var lastNetwork: Network? = null

        override fun onAvailable(network: Network) {
            val message = "Network available, isNetworkAvailable: ${isNetworkAvailable()}"

            if (AppLogger.enabled) {
                AppLogger.fileLogger.log(message)
            }

            // A network the subclass does not yet count as available is not reported here, but a
            // later capability change on it can still be.
            if (isNetworkAvailable()) {
                lastNetwork = network
                scope.launch {
                    listeners.forEachSynchronized { it.onNetworkAvailable() }
                }
            }
        }

        override fun onCapabilitiesChanged(network: Network, capability: NetworkCapabilities) {
            // Example: after network A is reported, further capability updates on A are ignored,
            // while an update on network B that passes isNetworkAvailable notifies again and makes
            // B the last network.
            if (network != lastNetwork && isNetworkAvailable()) {
                val message = "Network capability change, isNetworkAvailable: ${isNetworkAvailable()}"

                if (AppLogger.enabled) {
                    AppLogger.fileLogger.log(message)
                }

                lastNetwork = network
                scope.launch {
                    listeners.forEachSynchronized { it.onNetworkAvailable() }
                }
            }
        }

        override fun onLost(network: Network) {
            val message = "Network lost, isNetworkAvailable: ${isNetworkAvailable()}"

            if (AppLogger.enabled) {
                AppLogger.fileLogger.log(message)
            }

            // Loss is reported whatever isNetworkAvailable says, and recording the lost network
            // keeps capability updates for it from being reported.
            lastNetwork = network
            scope.launch {
                listeners.forEachSynchronized { it.onNetworkLost() }
            }
        }
    }
}
