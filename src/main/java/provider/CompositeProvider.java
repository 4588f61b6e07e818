/*
 * Assembles the object that updates purchase state from two repository singletons and three
 * injected sources.
 */
package provider;

import app.tasks.TypeMapFactory;

public final class CompositeProvider implements TypeMapFactory {
    public final data.DataSourceProvider dataSource;
    public final source.SessionSourceProvider sessionSource;
    public final source.SettingsSourceProvider settingsSource;

    public CompositeProvider(data.DataSourceProvider dataSourceProvider, source.SessionSourceProvider sessionSourceProvider, source.SettingsSourceProvider settingsSourceProvider) {
        this.dataSource = dataSourceProvider;
        this.sessionSource = sessionSourceProvider;
        this.settingsSource = settingsSourceProvider;
    }

    @Override
    public Object get() {
        repository.PurchaseRepository purchaseRepository = (repository.PurchaseRepository) repository.PurchaseRepositoryHolder.Holder.INSTANCE.get();
        repository.PurchaseRepository verifyRepository = (repository.PurchaseRepository) repository.VerifyRepositoryHolder.Holder.INSTANCE.get();
        data.DataSource dataSource = (data.DataSource) this.dataSource.get();
        source.SessionSource sessionSource = (source.SessionSource) this.sessionSource.get();
        source.SettingsSource settingsSource = (source.SettingsSource) this.settingsSource.get();
        return new UpdatePurchaseStateCoroutine(purchaseRepository, verifyRepository, dataSource, sessionSource, settingsSource);
    }
}
