package app.permissions

import app.lazy.LogUtils
import app.navigation.Navigator

/**
 * Takes Unit as its argument type, so callers pass no navigation data.
 */
class SystemPermissionNavigator : Navigator<Unit>() {
    override val shouldAnimate = true

    override fun navigate(args: Unit?) {
        // There is no screen to open; the logger and marker are looked up but nothing is logged.
        LogUtils.logger()
        PermissionsLog.marker
    }
}
