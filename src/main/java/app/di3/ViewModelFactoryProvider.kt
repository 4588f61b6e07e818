/*
 * Returns the settings of the user-support entry tied to the activity, obtained from
 * events.getOrCreate with the activity and a factory for UserSupportComponent2.
 */
package app.di3

import androidx.fragment.app.FragmentActivity
import app.ads.inventory.InventoryFactory
import dagger.internal.Factory
import usersupport.events
import app.usersupport.UserSupportComponent2

class ViewModelFactoryProvider constructor(
    val activityProvider: Factory<*>
) : Factory<Any?> {

    @Suppress("RedundantGetter")
    override fun get(): Any? {
        // Throws ClassCastException unless the wrapped factory supplies a FragmentActivity.
        val activity = activityProvider.get() as FragmentActivity
        val factory = InventoryFactory<UserSupportComponent2>(activity, 2)
        return events.getOrCreate(activity, factory).getSettings()
    }
}
