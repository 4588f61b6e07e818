/*
 * When invoked, pops the navigation back stack. If a destination is given, that destination is
 * popped too. Without one, the stack returns to the start destination and keeps it.
 */
package ads.banner

import app.lazy.LogUtils
import app.navigation.NavigationMarkers
import app.navigation4.NavigationImpl
import com.ixtenix.coloring.R

// --- Kotlin ---

public class CleanupAction public constructor (public val navigation: NavigationImpl,public val destinationId: Int?) : Any(), Function0<Unit> {
    public override fun invoke() {
        LogUtils.getLogger()
        NavigationMarkers.navigationMarker
        val navController = navigation.navController
        // For example, a null destinationId pops down to the start destination with
        // inclusive=false. saveState is always false.
        navController.popBackStack(destinationId ?: R.id.felis_navigation_start_destination, destinationId != null, false)
    }
}
