/*
 * Dagger factory for PurchaseStore. Each get() casts the raw scope and analytics values and builds
 * a new ServiceConnectionImpl from them.
 */
package billing;

import analytics3.BaseAnalytics;
import billing.core.PurchaseStore;
import billing.core.ServiceConnectionImpl;
import dagger.internal.Factory;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;

/**
 * Builds the store connection on the given scope, reporting connection results to analytics.
 */
public final class PurchaseStoreFactory implements Factory<PurchaseStore> {

    public final Provider scopeProvider;
    public final Provider analyticsProvider;

    public PurchaseStoreFactory(Provider scopeProvider, Provider analyticsProvider) {
        this.scopeProvider = scopeProvider;
        this.analyticsProvider = analyticsProvider;
    }

    @Override
    public PurchaseStore get() {
        // Callers see only PurchaseStore. A provider that supplies another type throws
        // ClassCastException here.
        return new ServiceConnectionImpl((CoroutineScope) scopeProvider.get(), (BaseAnalytics) analyticsProvider.get());
    }
}
