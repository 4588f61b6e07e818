/*
 * Zero-argument action that sends the host's NavController to the fixed custom destination with no
 * arguments, after loading-screen capture and optional result registration.
 */
package app.navigation4

import app.lazy.LogUtils
import app.navigation.NavigationMarkers
import com.ixtenix.coloring.R

class NavigateToCustomDestinationAction(
    val host: NavigationImpl,
    val clearBackStack: Boolean,
    val popUpToId: Int?
) : () -> Unit {
    override fun invoke() {
        LogUtils.getLogger().debug(NavigationMarkers.navigationMarker, "navigateToCustomDestination.")
        host.loadingScreen?.requestCapture(clearBackStack)
        // Registration runs before navigate and only when popUpToId is non-null.
        popUpToId?.let { host.resultHandler.registerRequest(it) }
        host.navController.navigate(R.id.felis_navigation_custom_destination, null)
    }
}
