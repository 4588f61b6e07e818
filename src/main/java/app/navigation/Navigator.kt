/*
 * Base for navigators that, while attached to a NavigationImpl host, run a custom-destination
 * action and then their own navigate. On close, they pop only when the host's current back-stack
 * entry is the custom destination. While host is null, both navigate(args, popUpToId) and onClose
 * do nothing.
 */
package app.navigation

import android.os.Bundle
import androidx.annotation.IdRes
import app.lazy.LogUtils
import app.navigation4.NavigateToCustomDestinationAction
import app.navigation4.NavigationImpl
import app.navigation4.PopToDestinationAction
import com.ixtenix.coloring.R

abstract class Navigator<TArgs> {
    var host: NavigationImpl? = null

    abstract val shouldAnimate: Boolean

    abstract fun navigate(args: TArgs? = null)

    /**
     * Executes NavigateToCustomDestinationAction before the subclass navigate(args).
     * this@Navigator is needed because inside apply the receiver is the host. A one-argument call
     * resolves to the abstract overload, which needs no defaults.
     */
    fun navigate(args: TArgs? = null, @IdRes popUpToId: Int? = null) {
        host?.apply {
            executeNavigationAction(
                NavigateToCustomDestinationAction(this, shouldAnimate, popUpToId)
            )
            this@Navigator.navigate(args)
        }
    }

    fun onClose(
        destinationId: Int? = null,
        bundle: Bundle? = null,
    ) {
        host?.apply {
            val navController = navController
            val currentDestinationId = navController.currentBackStackEntry?.destination?.id

            // Any other destination, including null when the back stack is empty, only logs, and
            // destinationId and bundle are ignored.
            when (currentDestinationId) {
                R.id.felis_navigation_custom_destination -> {
                    LogUtils.logger.debug(
                        NavigationMarkers.navigationMarker,
                        "Pop to destination. Popping up to destination id: $destinationId",
                    )

                    executeNavigationAction(PopToDestinationAction(destinationId, this, bundle))
                }

                else -> {
                    LogUtils.logger.debug(
                        NavigationMarkers.navigationMarker,
                        "Current destination is not Custom Destination. Skipping pop to destination action.",
                    )
                }
            }
        }
    }
}
