package app.di3

import androidx.fragment.app.FragmentActivity
import app.obstructions.DisplayObstructionsFactory
import dagger.internal.Preconditions
import ti.ContextHolder
import ti.Factory

class ActivityScopeProvider constructor(
    val activityProvider: ContextHolder
) : Factory {

    @Suppress("RedundantGetter")
    override fun get(): Any? {
        val activity = activityProvider.value as FragmentActivity
        // Called on every get; this provider holds no instance of its own.
        val instance = DisplayObstructionsFactory.create(activity)
        // Callers never receive null from this provider.
        Preconditions.checkNotNullFromProvides(instance)
        return instance
    }
}
