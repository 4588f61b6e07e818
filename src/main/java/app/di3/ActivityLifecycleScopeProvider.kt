/*
 * Supplies the activity's lifecycleScope, a coroutine scope that androidx cancels when that
 * activity's lifecycle is destroyed; the result is not null-checked.
 */
package app.di3

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import dagger.internal.Factory

class ActivityLifecycleScopeProvider constructor(
    val activityProvider: Factory<*>
) : Factory<Any?> {

    @Suppress("RedundantGetter")
    override fun get(): Any? {
        val activity = activityProvider.get() as FragmentActivity
        return activity.lifecycleScope
    }
}
