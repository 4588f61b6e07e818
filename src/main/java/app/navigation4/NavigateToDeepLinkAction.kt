/*
 * Zero-argument action that navigates the host's NavController by deep link, but only after the
 * current graph confirms it can match the URI; otherwise it logs an error.
 */
package app.navigation4

import android.net.Uri
import androidx.navigation.NavDeepLinkRequest
import app.lazy.LogUtils
import app.navigation.NavigationMarkers

class NavigateToDeepLinkAction(
    val deepLink: String,
    val host: NavigationImpl,
    val clearBackStack: Boolean,
    val popUpToId: Int?
) : () -> Unit {
    override fun invoke() {
        LogUtils.getLogger().debug(NavigationMarkers.navigationMarker, "navigateToDeepLink: $deepLink")
        // Capture is requested even when the link later fails to match.
        host.loadingScreen?.requestCapture(clearBackStack)
        val uri = Uri.parse(deepLink)
        val deepLinkRequest = NavDeepLinkRequest.Builder.fromUri(uri).build()
        // A null match means no destination in the graph handles this URI.
        val deepLinkMatch = host.navController.graph.matchDeepLink(deepLinkRequest)
        if (deepLinkMatch != null) {
            // Registration happens only for a matched link, so a failed link leaves the result
            // handler untouched.
            popUpToId?.let { host.resultHandler.registerRequest(it) }
            host.navController.navigate(deepLinkRequest, null, null)
        } else {
            LogUtils.getLogger().error(NavigationMarkers.navigationMarker, "Deep link: $deepLink not found!")
        }
    }
}
