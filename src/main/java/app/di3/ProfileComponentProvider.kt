/*
 * Dagger factory that builds a LargeScreenActivityHandler from the activity, its lifecycleScope
 * and the activity's FoldStateProvider.
 */
package app.di3

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.largescreen.FoldStateProvider
import app.largescreen.LargeScreenActivityHandler
import dagger.internal.Factory

class ProfileComponentProvider(
    private val activityProvider: Factory<*>,
) : Factory<Any?> {
    override fun get(): Any? {
        val fragmentActivity = activityProvider.get() as FragmentActivity
        // The value is typed nullable, so a missing fold state provider reaches the handler as
        // null.
        val foldStateProvider: FoldStateProvider? = foldStateProviderOf(fragmentActivity)
        val scope = fragmentActivity.lifecycleScope

        return LargeScreenActivityHandler(
            foldStateProvider,
            fragmentActivity,
            scope,
        )
    }
}
