package app.di3

import androidx.fragment.app.FragmentActivity
import app.banner.BannerAdFactory
import com.ixtenix.engine.EngineBinding
import ti.ContextHolder
import ti.Factory

class EngineBindingProvider constructor(
    val activityProvider: ContextHolder,
    val engineBindingProvider: ContextHolder
) : Factory {

    @Suppress("RedundantGetter")
    override fun get(): Any? {
        val activity = activityProvider.value as FragmentActivity
        // Both holders are cast without a compile-time check; a held value of another type fails
        // with ClassCastException.
        val engineBinding = engineBindingProvider.value as EngineBinding
        // Builds a new factory on every call.
        return BannerAdFactory(activity, engineBinding)
    }
}
