package app.di3

import androidx.fragment.app.FragmentActivity
import dagger.internal.Preconditions
import ti.ContextHolder
import ti.Factory

class ActivityLifecycleProvider constructor(
    val activityProvider: ContextHolder
) : Factory {

    @Suppress("RedundantGetter")
    override fun get(): Any? {
        // Requires the held context to be a FragmentActivity; any other type fails this cast.
        val activity = activityProvider.value as FragmentActivity
        val instance = activity.lifecycle
        // Callers never receive a null lifecycle from this provider.
        Preconditions.checkNotNullFromProvides(instance)
        return instance
    }
}
