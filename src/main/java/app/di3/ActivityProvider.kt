/*
 * Dagger factory that returns whatever the wrapped factory yields, cast to FragmentActivity and
 * passed through Dagger's provides-null check.
 */
package app.di3

import androidx.fragment.app.FragmentActivity
import dagger.internal.Factory
import dagger.internal.Preconditions

class ActivityProvider(
    private val activityProvider: Factory<*>,
) : Factory<Any?> {
    override fun get(): Any? {
        val fragmentActivity = activityProvider.get() as FragmentActivity
        Preconditions.checkNotNullFromProvides(fragmentActivity)
        return fragmentActivity
    }
}
