package app.di3

import androidx.fragment.app.FragmentActivity
import app.largescreen.FoldStateProvider
import app.largescreen.LargeScreenHolder
import dagger.internal.Factory
import gamecenter2.ServiceLoaderProvider

class AuthComponentProvider(
    private val activityProvider: Factory<*>,
) : Factory<Any?> {
    override fun get(): Any? {
        // The cast throws unless the holder contains a FragmentActivity.
        val fragmentActivity = activityProvider.get() as FragmentActivity

        // The FoldStateProvider is cached per activity. A new ServiceLoaderProvider argument is
        // built on every call, even when a cached value is returned.
        return LargeScreenHolder.cache.getOrCreate(
            fragmentActivity,
            ServiceLoaderProvider(fragmentActivity, 1),
        ) as FoldStateProvider
    }
}
