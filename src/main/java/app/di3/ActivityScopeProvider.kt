/*
 * Looks up the display obstructions instance for the activity supplied by the wrapped factory and
 * returns it; Dagger's provides check throws if that lookup yields null.
 */
package app.di3

import androidx.fragment.app.FragmentActivity
import app.obstructions.DisplayObstructionsFactory
import dagger.internal.Preconditions
import dagger.internal.Factory

class ActivityScopeProvider constructor(
    val activityProvider: Factory<*>
) : Factory<Any?> {

    @Suppress("RedundantGetter")
    override fun get(): Any? {
        // Throws ClassCastException if the factory returns anything other than a FragmentActivity.
        val activity = activityProvider.get() as FragmentActivity
        val instance = DisplayObstructionsFactory.getInstance(activity)
        Preconditions.checkNotNullFromProvides(instance)
        return instance
    }
}
