/*
 * Creates a new CountryManagerRepository on each get() call from the dispatcher and a Lazy over
 * the context provider.
 */
package app.config5;

import kotlinx.coroutines.CoroutineDispatcher;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class CoroutineServiceFactory implements Factory {
    public final Provider contextProvider;
    public final Provider<CoroutineDispatcher> coroutineScopeProvider;

    public CoroutineServiceFactory(Provider analyticsFactory, Provider provider) {
        this.contextProvider = analyticsFactory;
        this.coroutineScopeProvider = provider;
    }

    @Override
    public Object get() {
        // DoubleCheck.lazy defers the provider call until the value is first asked for, then
        // caches it. A fresh Lazy per call means each repository caches its own.
        Lazy provider = DoubleCheck.lazy(this.contextProvider);
        CoroutineDispatcher coroutineScope = this.coroutineScopeProvider.get();
        return new CountryManagerRepository(coroutineScope, provider);
    }
}
