package app.di3

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import ti.ContextHolder
import ti.Factory

class ActivityLifecycleScopeProvider constructor(
    val activityProvider: ContextHolder
) : Factory {

    @Suppress("RedundantGetter")
    override fun get(): Any? {
        // Fails with ClassCastException unless the held context is a FragmentActivity.
        val activity = activityProvider.value as FragmentActivity
        return activity.lifecycleScope
    }
}
