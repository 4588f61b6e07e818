package app.callbacks

class VpnUsageState(
 val isVpnAllowed: Boolean,
 val isVpnBlocked: Boolean,
 val isVpnEnabled: Boolean,
 val isVpnInUseDelegate: () -> Boolean
) {
 /**
  * Calls isVpnInUseDelegate once on first access, then returns the cached value.
  */
 val vpnInUse: Lazy<Any?> = lazy(SwitchFunction0(0, this))
 val vpnAllowedState: Lazy<Any?> = lazy(LazyInitFunction0(0))
}
