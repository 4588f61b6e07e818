/*
 * Supplies the Lifecycle of the activity from the wrapped factory, casting it to FragmentActivity;
 * Dagger's provides check throws if the lifecycle is null.
 */
package app.di3

import androidx.fragment.app.FragmentActivity
import dagger.internal.Preconditions
import dagger.internal.Factory

class ActivityLifecycleProvider constructor(
    val activityProvider: Factory<*>
) : Factory<Any?> {

    @Suppress("RedundantGetter")
    override fun get(): Any? {
        val activity = activityProvider.get() as FragmentActivity
        val instance = activity.lifecycle
        Preconditions.checkNotNullFromProvides(instance)
        return instance
    }
}
