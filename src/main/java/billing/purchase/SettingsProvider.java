package billing.purchase;

import app.component2.AppComponent;

import analytics3.BaseAnalytics;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SettingsProvider implements Provider {
    public final AppComponent provider;

    public SettingsProvider(AppComponent appComponent) {
        this.provider = appComponent;
    }

    /**
     * Returns the app component's ad config, typed as BaseAnalytics, after passing it through
     * checkNotNullFromComponent.
     */
    @Override
    public final Object get() {
        BaseAnalytics proxy = this.provider.getAdConfig();
        Preconditions.checkNotNullFromComponent(proxy);
        return proxy;
    }
}
