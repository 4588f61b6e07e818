package app.di3

import androidx.fragment.app.FragmentActivity
import factory.ContextHolder
import factory.Factory
import dagger.internal.Preconditions

class ActivityProvider(
    private val activityProvider: ContextHolder,
) : Factory {
    /**
     * The cast fails unless the holder contains a FragmentActivity. The result is then checked for
     * null before being returned.
     */
    override fun get(): Any? {
        val fragmentActivity = activityProvider.instance as FragmentActivity
        Preconditions.checkNotNullFromProvides(fragmentActivity)
        return fragmentActivity
    }
}
