/*
 * Obtains the ads config for an activity: a factory for AdsModule is built and passed with the
 * activity to the registry's getOrCreate, and the returned entry's config is returned after a null
 * check.
 */
package app.di3

import androidx.fragment.app.FragmentActivity
import app.ads.inventory.InventoryFactory
import ads.AdsModule
import app.ads.inventory.InventoryRegistry
import dagger.internal.Preconditions
import dagger.internal.Factory

class ServiceTrackerProvider constructor(
    val activityProvider: Factory<*>
) : Factory<Any?> {

    @Suppress("RedundantGetter")
    override fun get(): Any? {
        val activity = activityProvider.get() as FragmentActivity
        val factory = InventoryFactory<AdsModule>(activity, 0)
        val instance = InventoryRegistry.listeners.getOrCreate(activity, factory).config
        Preconditions.checkNotNullFromProvides(instance)
        return instance
    }
}
