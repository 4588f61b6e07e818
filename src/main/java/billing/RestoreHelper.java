/*
 * Dagger factory for PurchaseVerifier. Each get() resolves all six providers at once and builds a
 * new verifier from their values.
 */
package billing;

import android.content.Context;
import billing.core.BillingPreferences;
import billing.core.PurchaseVerifier;
import com.ixtenix.felis.billing.core.repository.HistoryRepository;
import com.ixtenix.felis.core.config.Config;
import dagger.internal.Factory;
import injection.JsonSerializer;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Builds the verifier the paid-user restore uses to check history records one by one.
 */
public final class RestoreHelper implements Factory<PurchaseVerifier> {

    /**
     * The context, config, serializer and dispatcher providers are raw and cast in get(); the
     * history and preferences providers are typed.
     */
    public final Provider contextProvider;
    public final Provider configProvider;
    public final Provider serializerProvider;
    public final Provider<HistoryRepository> historyRepositoryProvider;
    public final Provider<BillingPreferences> preferencesProvider;
    public final Provider dispatcherProvider;

    /**
     * Only stores the providers; nothing is resolved until get().
     */
    public RestoreHelper(Provider contextProvider, Provider configProvider, Provider serializerProvider,
                         Provider<HistoryRepository> historyRepositoryProvider, Provider<BillingPreferences> preferencesProvider,
                         Provider dispatcherProvider) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.serializerProvider = serializerProvider;
        this.historyRepositoryProvider = historyRepositoryProvider;
        this.preferencesProvider = preferencesProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    @Override
    public PurchaseVerifier get() {
        // Unlike the Lazy wrappers in PurchaseRestorerFactory, BillingPreferences is resolved
        // eagerly here. Each verifier keeps the instance the provider returned when the verifier
        // was built.
        return new PurchaseVerifier((Context) contextProvider.get(), (Config) configProvider.get(), (JsonSerializer) serializerProvider.get(),
                historyRepositoryProvider.get(), preferencesProvider.get(), (CoroutineDispatcher) dispatcherProvider.get());
    }
}
