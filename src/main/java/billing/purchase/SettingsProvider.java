package billing.purchase;

import app.component2.AppComponent;

import analytics3.BaseAnalytics;

import news.Preconditions;

import javax.inject.Provider;

public final class SettingsProvider implements Provider {
    public final AppComponent provider;

    public SettingsProvider(AppComponent appComponent) {
        this.provider = appComponent;
    }

    /**
     * Returns the app component's ad config, typed as BaseAnalytics, after passing it through
     * requireNonNullComponent.
     */
    @Override
    public final Object get() {
        BaseAnalytics proxy = this.provider.getAdConfig();
        Preconditions.requireNonNullComponent(proxy);
        return proxy;
    }
}
