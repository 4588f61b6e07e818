/*
 * Zero-argument action that pops the host's back stack once, first passing args as a result for
 * destinationId when that id is non-null.
 */
package app.navigation4

import android.os.Bundle
import app.lazy.LogUtils
import app.navigation.NavigationMarkers

class PopToDestinationAction(
    val destinationId: Int?,
    val host: NavigationImpl,
    val args: Bundle?
) : () -> Unit {
    override fun invoke() {
        LogUtils.getLogger().debug(NavigationMarkers.navigationMarker, "popToDestination : $destinationId")
        destinationId?.let { host.setResult(it, args) }
        host.navController.popBackStack()
    }
}
