/*
 * Answers permission queries with the activity ids from the ads module provider that the shared
 * registry holds for the activity, creating that entry through the factory if it is absent.
 */
package app.providers

import androidx.fragment.app.FragmentActivity
import ads.AdsModule
import app.ads.inventory.InventoryFactory
import app.ads.inventory.InventoryRegistry
import permissions.external.ExternalPermissionProvider

class ActivityIdProvider() : ExternalPermissionProvider {
    override fun getPermissions(activity: FragmentActivity): List<String> {
        val factory = InventoryFactory<AdsModule>(activity, 0)
        val registry = InventoryRegistry.listeners
        val provider = registry.getOrCreate(activity, factory).provider
        // A missing provider yields an empty list, never null.
        return provider?.getActivityIds() ?: emptyList()
    }

    override fun load(arg: Unit) {}
}
