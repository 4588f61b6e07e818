package app.engine

import androidx.lifecycle.LifecycleOwner
import app.component2.AppComponent
import app.di3.CoroutineScopeProvider
import com.ixtenix.engine.EngineBinding
import dagger.internal.Factory
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the activity's [EngineMessengerImpl]: the engine and lifecycle owner come from the
 * activity component, the config and the single-thread scope from the app component.
 */
class EngineMessengerFactory(
    private val engineBindingProvider: Factory<EngineBinding>,
    private val lifecycleOwnerProvider: Factory<LifecycleOwner>,
) : Factory<EngineMessenger> {

    override fun get(): EngineMessenger =
        EngineMessengerImpl(
            engineBindingProvider.get(),
            AppComponent.getInstance().getConfig(),
            lifecycleOwnerProvider.get(),
            CoroutineScopeProvider.SingletonHolder.instance.get() as CoroutineScope,
        )
}
