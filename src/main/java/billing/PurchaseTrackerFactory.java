/*
 * Dagger factory for PurchaseTracker. Each get() builds a new PurchaseGuard from the notifier and
 * a memoizing Lazy over the preferences provider.
 */
package billing;

import android.content.SharedPreferences;
import billing.core.PurchaseGuard;
import billing.core.PurchaseNotifier;
import billing.core.PurchaseTracker;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds the spend tracker. The preferences are deferred, so they are opened on the first recorded
 * purchase.
 */
public final class PurchaseTrackerFactory implements Factory<PurchaseTracker> {

    public final Provider<PurchaseNotifier> notifierProvider;
    public final Provider<SharedPreferences> preferencesProvider;

    public PurchaseTrackerFactory(Provider<PurchaseNotifier> notifierProvider, Provider<SharedPreferences> preferencesProvider) {
        this.notifierProvider = notifierProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public PurchaseTracker get() {
        // The notifier is resolved at once. The preferences are resolved only on the guard's first
        // Lazy.get(), and that instance is reused afterwards.
        return new PurchaseGuard(notifierProvider.get(), DoubleCheck.lazy(preferencesProvider));
    }
}
