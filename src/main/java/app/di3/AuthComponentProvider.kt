/*
 * Dagger factory that looks up the FoldStateProvider for the activity taken from the wrapped
 * factory and cast to FragmentActivity.
 */
package app.di3

import androidx.fragment.app.FragmentActivity
import dagger.internal.Factory

class AuthComponentProvider(
    private val activityProvider: Factory<*>,
) : Factory<Any?> {
    override fun get(): Any? {
        val fragmentActivity = activityProvider.get() as FragmentActivity

        // The FoldStateProvider is cached per activity.
        return foldStateProviderOf(fragmentActivity)
    }
}
