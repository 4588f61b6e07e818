/*
 * Creates a new AutoNewsPreferences on each get() call, wrapping the shared-preferences provider
 * in a DoubleCheck lazy so that provider is asked at most once per instance, on first use.
 */
package ads.autonews;

import ads.AdsComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.Lazy;

public final class StorageProvider implements Factory {

    public final AdsComponent.SharedPreferencesProvider databaseProvider;

    public StorageProvider(AdsComponent.SharedPreferencesProvider databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    @Override // di.Factory
    public Object get() {
        Lazy provider = DoubleCheck.lazy(databaseProvider);
        return new AutoNewsPreferences(provider);
    }
}
