package app.config5;

import analytics3.BaseAnalytics;

import com.ixtenix.felis.core.config.Config;

import ti.a_2;
import ti.c_2;

/**
 * Each get() returns a new CountryManagerImpl. Because serviceFactory also builds on demand, every
 * call gets its own CountryManagerRepository too.
 */
public final class ConfigServiceFactory implements c_2 {
    public final a_2 analyticsProvider;
    public final a_2 configProvider;
    public final CoroutineServiceFactory serviceFactory;

    public ConfigServiceFactory(a_2 analyticsProvider,
                                a_2 configProvider,
                                CoroutineServiceFactory serviceFactory) {
        this.analyticsProvider = analyticsProvider;
        this.configProvider = configProvider;
        this.serviceFactory = serviceFactory;
    }

    @Override
    public Object get() {
        BaseAnalytics baseAnalytics = (BaseAnalytics) this.analyticsProvider.get();
        Config config = (Config) this.configProvider.get();
        // This cast holds because CoroutineServiceFactory.get() always returns a new
        // CountryManagerRepository.
        CountryManagerRepository countryManagerRepository = (CountryManagerRepository) this.serviceFactory.get();
        return new CountryManagerImpl(baseAnalytics, config, countryManagerRepository);
    }
}
