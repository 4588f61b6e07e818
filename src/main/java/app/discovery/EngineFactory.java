package app.discovery;

import android.content.Context;

import lifecycle.LifecycleHolder;

public final class EngineFactory implements ti.c_2 {
    public final ti.d_2 contextInstance;
    public final ui.a_2<LifecycleHolder> lifecycleHolderProvider;
    public final ti.a_2 lazySource;

    public EngineFactory(ti.a_2 lazySource, ti.d_2 contextInstance, ui.a_2 lifecycleHolderProvider) {
        this.contextInstance = contextInstance;
        this.lifecycleHolderProvider = lifecycleHolderProvider;
        this.lazySource = lazySource;
    }

    /**
     * Builds a new ServiceDiscovery on every call from the stored context, the current lifecycle
     * holder and a wrapped lazy source.
     */
    @Override
    public Object get() {
        Context context = (Context) this.contextInstance.a;
        LifecycleHolder lifecycleHolder = this.lifecycleHolderProvider.get();
        si.a_2 lazyProvider = ti.b_2.b(this.lazySource);
        return new ServiceDiscovery(context, lifecycleHolder, lazyProvider);
    }
}
