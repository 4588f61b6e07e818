/*
 * Dagger factory that builds a ProductRepositoryImpl from a purchase store, a PurchaseRepository,
 * an analytics object and a coroutine dispatcher. All four providers are resolved on each get()
 * call, so a failing provider throws here, before the repository exists.
 */
package app.billing2;

import billing.core.PurchaseStore;
import analytics3.BaseAnalytics;
import app.component.ServiceComponent;
import kotlinx.coroutines.CoroutineDispatcher;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class PurchaseHistoryFactory implements Factory {

    public final Provider<PurchaseStore> apiProvider;
    public final Provider policyProvider;
    public final ServiceComponent.CoroutineProvider networkProvider;
    public final ServiceComponent.StoreProvider dispatcherProvider;

    public PurchaseHistoryFactory(Provider apiProvider, Provider policyProvider, ServiceComponent.CoroutineProvider networkProvider, ServiceComponent.StoreProvider dispatcherProvider) {
        this.apiProvider = apiProvider;
        this.policyProvider = policyProvider;
        this.networkProvider = networkProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    @Override
    public Object get() {
        PurchaseStore api = apiProvider.get();
        // The policy provider is untyped, so its result is cast to PurchaseRepository. Any other
        // type throws ClassCastException.
        PurchaseRepository clickConfig = (PurchaseRepository) policyProvider.get();
        BaseAnalytics messenger = (BaseAnalytics) networkProvider.get();
        CoroutineDispatcher scope = (CoroutineDispatcher) dispatcherProvider.get();

        // A fresh repository per call.
        return new ProductRepositoryImpl(
                api,
                clickConfig,
                messenger,
                scope
        );
    }
}
