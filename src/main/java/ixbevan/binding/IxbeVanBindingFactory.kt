package ixbevan.binding

import android.widget.RelativeLayout
import app.ads.inventory.AdInventory
import app.engine.EngineMessenger
import dagger.internal.Factory
import javax.inject.Provider

/**
 * Builds the dream-bubble binding over the banner root layout, the engine messenger and the
 * activity's ad inventory, each read from its provider on every get().
 */
class IxbeVanBindingFactory(
    private val rootLayoutProvider: Provider<*>,
    private val engineMessengerProvider: Provider<*>,
    private val adInventoryProvider: Provider<*>,
) : Factory<Any?> {

    override fun get(): Any? =
        IxbeVanBridge(
            rootLayoutProvider.get() as RelativeLayout,
            engineMessengerProvider.get() as EngineMessenger,
            adInventoryProvider.get() as AdInventory,
        )
}
