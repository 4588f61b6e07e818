package app.di3

import androidx.fragment.app.FragmentActivity
import dagger.internal.Factory
import news.Preconditions

class ActivityProvider(
    private val activityProvider: Factory<*>,
) : Factory<Any?> {
    /**
     * The cast fails unless the holder contains a FragmentActivity. The result is then checked for
     * null before being returned.
     */
    override fun get(): Any? {
        val fragmentActivity = activityProvider.get() as FragmentActivity
        Preconditions.requireNonNullProvides(fragmentActivity)
        return fragmentActivity
    }
}
