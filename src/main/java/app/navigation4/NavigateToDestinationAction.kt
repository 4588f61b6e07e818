/*
 * Zero-argument action that navigates the host's NavController to a destination id with optional
 * arguments. It first requests loading-screen capture and, if popUpToId is set, registers that id
 * with the result handler.
 */
package app.navigation4

import android.os.Bundle
import app.lazy.LogUtils
import app.navigation.NavigationMarkers

class NavigateToDestinationAction(
    val destinationId: Int,
    val host: NavigationImpl,
    val clearBackStack: Boolean,
    val popUpToId: Int?,
    val args: Bundle?
) : () -> Unit {
    override fun invoke() {
        LogUtils.getLogger().debug(NavigationMarkers.navigationMarker, "navigateToDestination to: $destinationId")
        val navLoadingViewResolver = host.loadingScreen
        // Skipped when the host has no loading screen.
        navLoadingViewResolver?.requestCapture(clearBackStack)
        popUpToId?.let { host.resultHandler.registerRequest(it) }
        host.navController.navigate(destinationId, args)
    }
}
