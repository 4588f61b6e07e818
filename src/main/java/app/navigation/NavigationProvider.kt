/*
 * Returns the Navigation that navigationHolder yields for an activity through getOrCreate.
 */
package app.navigation

import androidx.fragment.app.FragmentActivity
import app.ads.inventory.InventoryFactory
import app.util.ActivityScopedCache
import com.ixtenix.felis.navigation.Navigation

object NavigationProvider {
    val navigationHolder = ActivityScopedCache<Navigation>()

    fun getNavigation(activity: FragmentActivity): Navigation {
        // A new InventoryFactory is built on every call, since Kotlin evaluates arguments before
        // getOrCreate runs.
        val navigation = navigationHolder.getOrCreate(
            activity = activity,
            factory = InventoryFactory(activity, 1),
        )

        return navigation
    }
}
