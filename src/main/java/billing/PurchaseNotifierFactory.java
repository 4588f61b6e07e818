package billing;

import billing.core.PurchaseNotifier;
import dagger.internal.Factory;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;

/**
 * Builds the PurchaseNotifier on the scope that the given provider supplies (ServiceComponent
 * hands it the default scope).
 */
public final class PurchaseNotifierFactory implements Factory<PurchaseNotifier> {

    public final Provider scopeProvider;

    public PurchaseNotifierFactory(Provider scopeProvider) {
        this.scopeProvider = scopeProvider;
    }

    @Override
    public PurchaseNotifier get() {
        return new PurchaseNotifier((CoroutineScope) scopeProvider.get());
    }
}
