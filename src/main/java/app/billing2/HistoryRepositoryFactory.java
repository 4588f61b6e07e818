/*
 * Dagger factory for HistoryRepository. get() resolves the serializer, the purchase store and the
 * coroutine dispatcher on every call and casts them where needed. The fourth input goes into the
 * constructor as a provider.
 */
package app.billing2;

import com.ixtenix.felis.billing.core.repository.HistoryRepository;

import billing.core.PurchaseStore;
import injection.JsonSerializer;
import app.component.ServiceComponent;
import kotlinx.coroutines.CoroutineDispatcher;
import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class HistoryRepositoryFactory implements Factory {

    public final ServiceComponent.ConfigProvider storageProvider;
    public final Provider<PurchaseStore> historyApiProvider;
    public final Provider policyProvider;
    public final ServiceComponent.ScopeProvider dispatcherProvider;

    public HistoryRepositoryFactory(ServiceComponent.ConfigProvider storageProvider, Provider historyApiProvider, Provider policyProvider, ServiceComponent.ScopeProvider dispatcherProvider) {
        this.storageProvider = storageProvider;
        this.historyApiProvider = historyApiProvider;
        this.policyProvider = policyProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    @Override
    public Object get() {

        JsonSerializer serializer = (JsonSerializer) storageProvider.get();
        // historyApiProvider is declared as Provider<PurchaseStore>, so this lookup needs no cast,
        // unlike the serializer and dispatcher lookups.
        PurchaseStore historyApi = historyApiProvider.get();
        // The preferences are passed as a Provider, so the repository decides when policyProvider
        // is resolved.
        Provider cloudPreferences = policyProvider;
        CoroutineDispatcher storageDispatcher = (CoroutineDispatcher) dispatcherProvider.get();

        // A new repository is built on every call. Argument order follows the constructor:
        // serializer, store, preferences provider, dispatcher.
        return new HistoryRepository(
                serializer,
                historyApi,
                cloudPreferences,
                storageDispatcher
        );

    }
}
