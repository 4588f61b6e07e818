/*
 * Holds one activity-scoped cache of ads modules; cache is an alias for it.
 */
package app.ads.inventory

import ads.AdsModule
import app.util.ActivityScopedCache

internal object InventoryRegistry {
    val listeners = ActivityScopedCache<AdsModule>()

    val cache get() = listeners
}
