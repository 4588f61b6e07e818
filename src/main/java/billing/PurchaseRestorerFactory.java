/*
 * Dagger factory for PurchaseRestorer. get() resolves the notifier, config, repository,
 * environment info, scope and dispatcher at once, and wraps the verifier and preferences providers
 * in memoizing Lazy objects. Each get() builds a new restorer with new Lazy wrappers, so
 * memoization holds per restorer only.
 */
package billing;

import android.content.SharedPreferences;
import app.billing2.PurchaseRepository;
import app.device.EnvironmentInfo;
import billing.core.PurchaseNotifier;
import com.ixtenix.felis.core.config.Config;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

/**
 * Builds the paid-user state holder; the verifier and the preferences are made on first use.
 */
public final class PurchaseRestorerFactory implements Factory<PurchaseRestorer> {

    public final Provider<PurchaseNotifier> notifierProvider;
    public final Provider configProvider;
    public final Provider<PurchaseRepository> purchaseRepositoryProvider;
    /**
     * Raw, yet handed to DoubleCheck.lazy as the restorer's Lazy<PurchaseVerifier>. A wrong type
     * shows up only when the restore job calls verifier.get().
     */
    public final Provider verifierProvider;
    public final Provider<SharedPreferences> preferencesProvider;
    public final Provider environmentInfoProvider;
    public final Provider scopeProvider;
    public final Provider dispatcherProvider;

    public PurchaseRestorerFactory(Provider<PurchaseNotifier> notifierProvider, Provider configProvider,
                                   Provider<PurchaseRepository> purchaseRepositoryProvider, Provider verifierProvider,
                                   Provider<SharedPreferences> preferencesProvider, Provider environmentInfoProvider,
                                   Provider scopeProvider, Provider dispatcherProvider) {
        this.notifierProvider = notifierProvider;
        this.configProvider = configProvider;
        this.purchaseRepositoryProvider = purchaseRepositoryProvider;
        this.verifierProvider = verifierProvider;
        this.preferencesProvider = preferencesProvider;
        this.environmentInfoProvider = environmentInfoProvider;
        this.scopeProvider = scopeProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    @Override
    public PurchaseRestorer get() {
        // The notifier must be resolved here, because the restorer's init registers its listeners
        // on it during construction. The argument order must match that constructor, since the raw
        // providers are checked only by these casts.
        return new PurchaseRestorer(notifierProvider.get(), (Config) configProvider.get(), purchaseRepositoryProvider.get(),
                DoubleCheck.lazy(verifierProvider), DoubleCheck.lazy(preferencesProvider), (EnvironmentInfo) environmentInfoProvider.get(),
                (CoroutineScope) scopeProvider.get(), (CoroutineDispatcher) dispatcherProvider.get());
    }
}
