package app.di3;

import com.ixtenix.felis.core.config.Config;

import felis.component.ServiceLocator;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

/**
 * Returns the Config from ServiceLocator after checkNotNullFromProvides. Each call reads the locator again
 * and nothing is cached.
 */
public final class ConfigProvider implements Factory {
    @Override
    public Object get() {
        app.di3.ModuleLocator.companion.getClass();
        Config config = ServiceLocator.getConfig();
        Preconditions.checkNotNullFromProvides(config);
        return config;
    }

    public static final class ConfigProviderHolder {
        public static final app.di3.ConfigProvider instance = new app.di3.ConfigProvider();
    }
}
