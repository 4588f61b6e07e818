package app.di3

import androidx.fragment.app.FragmentActivity
import app.ads.inventory.InventoryFactory
import ti.ContextHolder
import ti.Factory
import usersupport.UserSupportEvents

class ViewModelFactoryProvider constructor(
    val activityProvider: ContextHolder
) : Factory {

    @Suppress("RedundantGetter")
    override fun get(): Any? {
        // Requires a FragmentActivity, because the cache below is keyed on the activity.
        val activity = activityProvider.value as FragmentActivity
        val factory = InventoryFactory(activity, 2)
        // Passes the factory along with the activity, so the cache can build an entry when none
        // exists.
        return UserSupportEvents.cache.getOrCreate(activity, factory).userSettings()
    }
}
