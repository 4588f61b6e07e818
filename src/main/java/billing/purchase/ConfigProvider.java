package billing.purchase;

import app.component2.AppComponent;

import wiring.AnalyticsInternalFactory;

public final class ConfigProvider implements AnalyticsInternalFactory {
    public final AppComponent provider;

    public ConfigProvider(AppComponent appComponent) {
        this.provider = appComponent;
    }

    /**
     * Returns the app component's environment info as is, with no null check.
     */
    @Override
    public final Object get() {
        return this.provider.getEnvironmentInfo();
    }
}
