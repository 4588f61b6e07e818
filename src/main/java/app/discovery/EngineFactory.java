/*
 * Builds a ServiceDiscovery from a context, a lifecycle holder and a lazily resolved dependency.
 * Each get asks both providers again and wraps lazySource in DoubleCheck.lazy, so that dependency
 * is resolved at most once per returned instance, and only when it is first used.
 */
package app.discovery;

import android.content.Context;

import lifecycle.LifecycleHolder;
import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class EngineFactory implements Factory {
    public final Factory contextInstance;
    public final Provider<LifecycleHolder> lifecycleHolderProvider;
    public final Provider lazySource;

    public EngineFactory(Provider lazySource, Factory contextInstance, Provider lifecycleHolderProvider) {
        this.contextInstance = contextInstance;
        this.lifecycleHolderProvider = lifecycleHolderProvider;
        this.lazySource = lazySource;
    }

    @Override
    public Object get() {
        Context context = (Context) this.contextInstance.get();
        LifecycleHolder lifecycleHolder = this.lifecycleHolderProvider.get();
        // A new Lazy is made on each call, so separate ServiceDiscovery instances do not share the
        // resolved value.
        Lazy lazyProvider = DoubleCheck.lazy(this.lazySource);
        return new ServiceDiscovery(context, lifecycleHolder, lazyProvider);
    }
}
