/*
 * Dagger factory for BillingPreferences. Each get() builds a new BillingPreferencesImpl. It
 * resolves the dispatcher at once, but passes the SharedPreferences provider wrapped in a
 * memoizing Lazy.
 */
package billing;

import android.content.SharedPreferences;
import billing.core.BillingPreferences;
import billing.core.BillingPreferencesImpl;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Builds the billing preferences on the storage dispatcher; the preferences file opens on first use.
 */
public final class BillingPreferencesFactory implements Factory<BillingPreferences> {

    public final Provider<SharedPreferences> preferencesProvider;
    public final Provider dispatcherProvider;

    public BillingPreferencesFactory(Provider<SharedPreferences> preferencesProvider, Provider dispatcherProvider) {
        this.preferencesProvider = preferencesProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    @Override
    public BillingPreferences get() {
        // The dispatcher provider is raw and cast here, so one that supplies another type fails
        // with ClassCastException only when get() runs.
        return new BillingPreferencesImpl((CoroutineDispatcher) dispatcherProvider.get(), DoubleCheck.lazy(preferencesProvider));
    }
}
