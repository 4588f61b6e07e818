/*
 * A Provider whose get() returns the app component's environment info on every call, with no
 * caching or null check.
 */
package billing.purchase;

import app.component2.AppComponent;

import javax.inject.Provider;

public final class ConfigProvider implements Provider {
    public final AppComponent provider;

    public ConfigProvider(AppComponent appComponent) {
        this.provider = appComponent;
    }

    @Override
    public final Object get() {
        return this.provider.getEnvironmentInfo();
    }
}
