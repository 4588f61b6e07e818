/*
 * Creates a new BannerAdFactory on each call from the activity and engine binding supplied by the
 * two wrapped factories; either cast throws ClassCastException on a wrong type.
 */
package app.di3

import androidx.fragment.app.FragmentActivity
import app.banner.BannerAdFactory
import com.ixtenix.engine.EngineBinding
import dagger.internal.Factory

class EngineBindingProvider constructor(
    val activityProvider: Factory<*>,
    val engineBindingProvider: Factory<*>
) : Factory<Any?> {

    @Suppress("RedundantGetter")
    override fun get(): Any? {
        val activity = activityProvider.get() as FragmentActivity
        val engineBinding = engineBindingProvider.get() as EngineBinding
        return BannerAdFactory(activity, engineBinding)
    }
}
