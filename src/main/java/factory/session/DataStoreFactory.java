package factory.session;

import kotlinx.coroutines.e_2;

import deferred.Provider;

import wiring.AnalyticsFactory;
import wiring.Factory;
import wiring.ProviderRegistry;

public final class DataStoreFactory implements Factory {
    public final AnalyticsFactory schemeProvider;
    public final supply.Provider<e_2> coroutineScopeProvider;

    public DataStoreFactory(AnalyticsFactory analyticsFactory, supply.Provider<e_2> provider) {
        this.schemeProvider = analyticsFactory;
        this.coroutineScopeProvider = provider;
    }

    /**
     * Each call builds a new HeartbeatRepository. The coroutine scope is resolved now, while the
     * scheme factory is passed wrapped instead of resolved.
     */
    @Override
    public Object get() {
        Provider lazyScheme = ProviderRegistry.wrap(this.schemeProvider);
        return new HeartbeatRepository((e_2) this.coroutineScopeProvider.get(), lazyScheme);
    }
}
