package ads.autonews;

import ads.AdsComponent;
import di.Factory;
import di.ProviderRegistry;
import scoped.Provider;

/**
 * Each get() wraps a new AutoNewsPreferences around the provider that ProviderRegistry returns for
 * the preferences provider.
 */
public final class StorageProvider implements Factory {

    public final AdsComponent.SharedPreferencesProvider databaseProvider;

    public StorageProvider(AdsComponent.SharedPreferencesProvider databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    @Override // di.Factory
    public Object get() {
        Provider provider = ProviderRegistry.get(databaseProvider);
        return new AutoNewsPreferences(provider);
    }
}
