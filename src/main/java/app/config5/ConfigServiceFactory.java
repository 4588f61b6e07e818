/*
 * Assembles a new CountryManagerImpl from analytics, config and a CountryManagerRepository on each
 * get() call. The repository comes from calling the CoroutineServiceFactory directly, so every
 * CountryManagerImpl gets its own new repository rather than a shared one.
 */
package app.config5;

import analytics3.BaseAnalytics;

import com.ixtenix.felis.core.config.Config;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ConfigServiceFactory implements Factory {
    public final Provider analyticsProvider;
    public final Provider configProvider;
    public final CoroutineServiceFactory serviceFactory;

    public ConfigServiceFactory(Provider analyticsProvider,
                                Provider configProvider,
                                CoroutineServiceFactory serviceFactory) {
        this.analyticsProvider = analyticsProvider;
        this.configProvider = configProvider;
        this.serviceFactory = serviceFactory;
    }

    @Override
    public Object get() {
        // Both providers are untyped, so these casts throw ClassCastException if they supply other
        // types.
        BaseAnalytics baseAnalytics = (BaseAnalytics) this.analyticsProvider.get();
        Config config = (Config) this.configProvider.get();
        CountryManagerRepository countryManagerRepository = (CountryManagerRepository) this.serviceFactory.get();
        return new CountryManagerImpl(baseAnalytics, config, countryManagerRepository);
    }
}
