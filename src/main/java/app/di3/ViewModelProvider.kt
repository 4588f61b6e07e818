/*
 * Returns the user state provider registered for the activity, passing getOrCreate a lambda that
 * invokes the supplier and casts its result to UserStateProvider.
 */
package app.di3

import androidx.fragment.app.FragmentActivity
import app.callbacks2.MultiActionSupplier
import app.network.UserStateProvider
import app.userstate.UserStateHolder
import dagger.internal.Factory

class ViewModelProvider constructor(
    val activityProvider: Factory<*>
) : Factory<Any?> {

    @Suppress("RedundantGetter")
    override fun get(): Any? {
        val activity = activityProvider.get() as FragmentActivity
        // The supplier is built on every call, even when the registry already holds an entry for
        // this activity.
        val supplier = MultiActionSupplier(3, activity)
        return UserStateHolder.registry.getOrCreate(activity) { supplier() as UserStateProvider }
    }
}
