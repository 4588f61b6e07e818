/*
 * Creates a new HeartbeatRepository on every get() call. The dispatcher is resolved right away,
 * while the scheme provider is wrapped as a Lazy and resolved only on first use, then reused by
 * that repository.
 */
package factory.session;

import kotlinx.coroutines.CoroutineDispatcher;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;


public final class DataStoreFactory implements Factory {
    public final Provider schemeProvider;
    public final Provider<CoroutineDispatcher> coroutineScopeProvider;

    public DataStoreFactory(Provider analyticsFactory, Provider<CoroutineDispatcher> provider) {
        this.schemeProvider = analyticsFactory;
        this.coroutineScopeProvider = provider;
    }

    @Override
    public Object get() {
        Lazy lazyScheme = DoubleCheck.lazy(this.schemeProvider);
        return new HeartbeatRepository((CoroutineDispatcher) this.coroutineScopeProvider.get(), lazyScheme);
    }
}
