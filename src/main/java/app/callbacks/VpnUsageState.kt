/*
 * Caches VPN and metering checks, fetching capabilities through the delegate at most once.
 */
package app.callbacks

import android.net.NetworkCapabilities

class VpnUsageState(
 val isVpnAllowed: Boolean,
 val isVpnBlocked: Boolean,
 val isVpnEnabled: Boolean,
 val isVpnInUseDelegate: () -> NetworkCapabilities?
) {
 val vpnInUse: Lazy<Any?> = lazy(SwitchFunction0(0, this))
 private val capabilities get() = vpnInUse.value as NetworkCapabilities?
 val vpnConnected: Lazy<Boolean> = lazy { capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ?: false }
 /**
  * True only when capabilities exist and lack NET_CAPABILITY_NOT_METERED; null capabilities give
  * false.
  */
 val metered: Lazy<Boolean> = lazy { capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) == false }
}
