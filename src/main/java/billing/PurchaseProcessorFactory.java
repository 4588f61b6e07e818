/*
 * Dagger factory for PurchaseProcessor. get() asks all nine providers for their values and passes
 * them, in constructor order, into a new processor. Nothing is cached here, so each get() call
 * builds a fresh processor. Whether its dependencies are shared between processors depends on the
 * providers passed in.
 */
package billing;

import android.content.Context;
import app.billing2.ProductRepository;
import app.billing2.PurchaseRepository;
import billing.core.PurchaseNotifier;
import billing.core.PurchaseProcessor;
import billing.core.PurchaseStore;
import com.ixtenix.felis.billing.core.repository.HistoryRepository;
import com.ixtenix.felis.core.config.Config;
import dagger.internal.Factory;
import injection.JsonSerializer;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;

/**
 * Builds the purchase processor from the context, config, repositories, notifier, serializer,
 * store connection and scope the billing graph provides.
 */
public final class PurchaseProcessorFactory implements Factory<PurchaseProcessor> {

    /**
     * The context, config, serializer and scope providers are raw, so their values are cast in
     * get(). A provider of the wrong type fails there with ClassCastException, not when the
     * factory is built.
     */
    public final Provider contextProvider;
    public final Provider configProvider;
    public final Provider<ProductRepository> productRepositoryProvider;
    public final Provider<PurchaseRepository> purchaseRepositoryProvider;
    public final Provider<HistoryRepository> historyRepositoryProvider;
    public final Provider<PurchaseNotifier> notifierProvider;
    public final Provider serializerProvider;
    public final Provider<PurchaseStore> storeProvider;
    public final Provider scopeProvider;

    /**
     * Only stores the providers; none is asked for a value until get().
     */
    public PurchaseProcessorFactory(Provider contextProvider, Provider configProvider, Provider<ProductRepository> productRepositoryProvider,
                                    Provider<PurchaseRepository> purchaseRepositoryProvider, Provider<HistoryRepository> historyRepositoryProvider,
                                    Provider<PurchaseNotifier> notifierProvider, Provider serializerProvider, Provider<PurchaseStore> storeProvider,
                                    Provider scopeProvider) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.productRepositoryProvider = productRepositoryProvider;
        this.purchaseRepositoryProvider = purchaseRepositoryProvider;
        this.historyRepositoryProvider = historyRepositoryProvider;
        this.notifierProvider = notifierProvider;
        this.serializerProvider = serializerProvider;
        this.storeProvider = storeProvider;
        this.scopeProvider = scopeProvider;
    }

    @Override
    public PurchaseProcessor get() {
        // The argument order must match the PurchaseProcessor constructor, and the casts are the
        // only type check on the raw providers. For example, swapping the context and config
        // providers still compiles but throws on the first get().
        return new PurchaseProcessor((Context) contextProvider.get(), (Config) configProvider.get(), productRepositoryProvider.get(),
                purchaseRepositoryProvider.get(), historyRepositoryProvider.get(), notifierProvider.get(),
                (JsonSerializer) serializerProvider.get(), storeProvider.get(), (CoroutineScope) scopeProvider.get());
    }
}
