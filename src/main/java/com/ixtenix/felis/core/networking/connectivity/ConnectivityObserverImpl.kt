/*
 * Turns Android network callbacks into calls on registered listeners, registering the callback on
 * each lifecycle start of applicationState and unregistering it on stop. Every state read goes
 * through getNetworkState, which reuses a VpnUsageState built by computeNetworkState for up to 20
 * seconds. The callbacks and onStart zero stateTimestamp so the next read builds a fresh state,
 * provided device uptime is at least 20 seconds. Availability is reported on scope when
 * isVpnAllowed holds. A loss, or a start without an allowed network, schedules one 3-second check
 * on defaultDispatcher that calls onNetworkLost only if the state is still not allowed.
 */
package com.ixtenix.felis.core.networking.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.SystemClock
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.callbacks.VpnUsageState
import app.callbacks.ConnectivityMarkers.connectivityMarker
import app.lazy.LogUtils.logger
import app.util.addSynchronized
import app.util.forEachSynchronized
import app.util.removeSynchronized
import java.net.NetworkInterface
import java.net.SocketException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lifecycle.LifecycleHolder

/**
 * Observes network connectivity through [ConnectivityManager] callbacks and notifies registered
 * listeners when the network becomes available or stays lost.
 */
class ConnectivityObserverImpl(
    private val context: Context,
    applicationState: LifecycleHolder,
    private val scope: CoroutineScope,
    private val defaultDispatcher: CoroutineDispatcher
) : ConnectivityObserver, DefaultLifecycleObserver {
    /**
     * Resolved on first access, so the system service is looked up only when the callback is
     * registered or a state is computed.
     */
    private val connectivityManagerLazy = lazy {
        context.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
    }
    
    /**
     * Touched only through the addSynchronized, removeSynchronized and forEachSynchronized
     * helpers, because listeners are walked inside coroutines while callers add and remove them.
     */
    private val listeners = ArrayList<ConnectivityObserver.OnNetworkAvailableListener>()
    /**
     * The pending delayed loss check; each new check cancels the previous one, so at most one is
     * live.
     */
    private var networkLossJob: Job? = null
    
    // Cached network state, recomputed once it is older than VPN_STATE_CACHE_DURATION_MS
    private val lock = Any()
    /**
     * Null until the first getNetworkState call, which is what forces the first computation.
     */
    private var cachedState: VpnUsageState? = null
    /**
     * SystemClock.elapsedRealtime value of the last computation; writing zero expires the cache.
     */
    private var stateTimestamp: Long = 0L

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // Last network reported to this callback.
        private var lastNetwork: Network? = null

        // The cache is expired before reading, so the decision uses the state of the network just
        // reported.
        override fun onAvailable(network: Network) {
            logger.info(connectivityMarker, "Network available[$network].")
            stateTimestamp = 0L

            if (getNetworkState().isVpnAllowed) {
                // Recording the network here keeps onCapabilitiesChanged from notifying a second
                // time for the same network.
                lastNetwork = network
                scope.launch {
                    logger.info(connectivityMarker, "Notifying listeners that the network is available.")
                    listeners.forEachSynchronized { listener ->
                        listener.onNetworkAvailable()
                    }
                }
            }
        }
        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            // This read may still return a cached allowed state, so when it does, the cache is not
            // expired here.
            if(!getNetworkState().isVpnAllowed) {
                stateTimestamp = 0L
            }

            // Example: onAvailable(A) sets lastNetwork to A, so capability updates for A are
            // skipped; a later update for B with an allowed state notifies once and sets
            // lastNetwork to B.
            if (network != lastNetwork) {
                // Notify only when a different network is reported and it is available
                if (getNetworkState().isVpnAllowed) {
                    logger.info(connectivityMarker, "Network changed[$network].")
                    lastNetwork = network

                    scope.launch {
                        logger.info(connectivityMarker, "Notifying listeners that the network is available.")
                        listeners.forEachSynchronized { listener ->
                            listener.onNetworkAvailable()
                        }
                    }
                }
            }
        }

        override fun onLost(network: Network) {
            logger.info(connectivityMarker, "Network lost[$network].")
            stateTimestamp = 0L
            // Because the lost network becomes lastNetwork, later capability changes for that same
            // network do not notify, but onAvailable still does.
            lastNetwork = network
            // Restarting the job means several losses in quick succession produce one check, 3
            // seconds after the last loss.
            networkLossJob?.cancel()
            networkLossJob = scope.launch(defaultDispatcher) {
                delay(3000)
                networkLossJob = null
                // Expires the state computed at loss time so the check reads the network as it is
                // after the delay.
                stateTimestamp = 0L
                if (!getNetworkState().isVpnAllowed) {
                    logger.info(connectivityMarker, "Network still lost. Notifying listeners.")
                    // Listeners are called in scope's context rather than on defaultDispatcher.
                    withContext(scope.coroutineContext) {
                        listeners.forEachSynchronized { it.onNetworkLost() }
                    }
                } else {
                    logger.info(connectivityMarker, "Network available again.")
                }
            }
        }
    }
    
    /**
     * Ties onStart and onStop to applicationState's lifecycle from construction onward.
     */
    init {
        applicationState.lifecycle.addObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        // Drop the cached state so it is recomputed
        stateTimestamp = 0L
        
        // Registering the callback only reports networks that exist, so a start with no allowed
        // network would otherwise never reach the listeners; the same delayed check as onLost is
        // run.
        if (!getNetworkState().isVpnAllowed) {
            networkLossJob?.cancel()
            networkLossJob = scope.launch(defaultDispatcher) {
                delay(3000)
                networkLossJob = null
                stateTimestamp = 0L
                if (!getNetworkState().isVpnAllowed) {
                    logger.info(connectivityMarker, "Network still lost. Notifying listeners.")
                    withContext(scope.coroutineContext) {
                        listeners.forEachSynchronized { it.onNetworkLost() }
                    }
                } else {
                    logger.info(connectivityMarker, "Network available again.")
                }
            }
        }

        // Only networks with the INTERNET capability drive the callback.
        val filter = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        // A failed registration is only logged; no callback events arrive until a later onStart
        // succeeds.
        try {
            connectivityManagerLazy.value.registerNetworkCallback(filter, networkCallback)
        } catch (e: SecurityException) {
            logger.warn(connectivityMarker, "Error registering network callbacks (permission denied).", e)
        } catch (e: RuntimeException) {
            logger.warn(connectivityMarker, "Error registering network callbacks.", e)
        }
    }
    
    override fun onStop(owner: LifecycleOwner) {
        try {
            connectivityManagerLazy.value.unregisterNetworkCallback(networkCallback)
        } catch (e: SecurityException) {
            logger.warn(connectivityMarker, "Error unregistering network callback (permission denied).", e)
        } catch (e: IllegalArgumentException) {
            logger.warn(connectivityMarker, "Error unregistering network callback (callback not registered).", e)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    /**
     * Answers from the cached state, which can be up to 20 seconds old unless a callback expired
     * it.
     */
    override fun isNetworkAvailable(): Boolean = getNetworkState().isVpnAllowed

    override fun isVpnConnected(): Boolean = getNetworkState().vpnConnected.value

    override fun removeListener(listener: ConnectivityObserver.OnNetworkAvailableListener) {
        listeners.removeSynchronized(
            listener
        )
    }

    override fun addListener(listener: ConnectivityObserver.OnNetworkAvailableListener) {
        listeners.addSynchronized(
            listener
        )
    }

    /**
     * Example: a validated network without the Wi-Fi transport gives Mobile, a validated network
     * with Wi-Fi gives Wifi, and any non-validated or absent network gives null.
     */
    override fun getConnectionType(): ConnectivityObserver.ConnectionType? =
        if (!getNetworkState().isVpnBlocked) {
            null
        } else if (getNetworkState().isVpnEnabled) {
            ConnectivityObserver.ConnectionType.Wifi
        } else {
            ConnectivityObserver.ConnectionType.Mobile
        }

    override fun isMetered(): Boolean = getNetworkState().metered.value

    /**
     * The lock makes the expiry check and the recomputation one step for concurrent callers.
     * Example: a state computed at 100000 ms is reused at 115000 ms and rebuilt at 120000 ms.
     */
    fun getNetworkState(): VpnUsageState {
        synchronized(lock) {
            val currentTime = SystemClock.elapsedRealtime()
            val needsUpdate = cachedState == null ||
                (currentTime - stateTimestamp) >= VPN_STATE_CACHE_DURATION_MS
            
            if (needsUpdate) {
                logger.info(connectivityMarker, "Updating cached network state.")
                cachedState = computeNetworkState()
                stateTimestamp = currentTime
            }
            
            // Cannot be null here, because a null cache always takes the update branch.
            return cachedState!!
        }
    }

    /**
     * Computes the current network state from the active network's capabilities.
     * @return Current Network state
     */
    fun computeNetworkState(): VpnUsageState {
        // A missing active network or missing capabilities leaves this null, which makes all three
        // flags false below.
        val networkCapabilities = try {
            connectivityManagerLazy.value.activeNetwork?.let {
                connectivityManagerLazy.value.getNetworkCapabilities(it)
            }
        } catch (se: SecurityException) {
            logger.warn(connectivityMarker, "Error checking network capabilities (permission denied).", se)
            // A permission failure returns this fixed state, whose capabilities supplier gives
            // null, instead of throwing to the caller.
            return VpnUsageState(true, true, false) { null }
        }

        return VpnUsageState(
            isVpnAllowed = networkCapabilities?.let {
                // Either the INTERNET or the VALIDATED capability is enough for this flag.
                it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ||
                        it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            } ?: false,
            isVpnBlocked = networkCapabilities?.let {
                it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            } ?: false,
            isVpnEnabled = networkCapabilities?.let {
                it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            } ?: false
        ) { networkCapabilities }
    }

    // Detects a VPN by looking for an active tunnel or point-to-point network interface.
    private fun retrieveLegacyVpnStatus(): Boolean {
        try {
            // Returns true at the first interface that is up and whose name starts with tun, ppp
            // or pptp. Errors while listing are logged, and the method then returns false.
            for (networkInterface in NetworkInterface.getNetworkInterfaces()) {
                if (networkInterface.isUp) {
                    val name = networkInterface.name
                    if (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp")) {
                        return true
                    }
                }
            }
        } catch (e: SocketException) {
            logger.warn("Error reading network interfaces.", e)
        } catch (e: SecurityException) {
            logger.warn("Error reading network interfaces (permission denied).", e)
        }
        return false
    }

    companion object {
        /**
         * Time for which a computed network state is reused before it is computed again.
         */
        private const val VPN_STATE_CACHE_DURATION_MS = 20_000L // 20 seconds
    }
}
