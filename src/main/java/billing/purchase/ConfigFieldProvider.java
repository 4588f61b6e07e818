package billing.purchase;

import app.component2.AppComponent;
import app.component2.AppComponentImpl;

import wiring.AnalyticsInternalFactory;

public final class ConfigFieldProvider implements AnalyticsInternalFactory {
    public final AppComponent provider;

    public ConfigFieldProvider(AppComponent appComponent) {
        this.provider = appComponent;
    }

    @Override
    public final Object get() {
        // Reads the field directly, so the component must be an AppComponentImpl. Any other
        // implementation throws ClassCastException.
        return ((AppComponentImpl) this.provider).context;
    }
}
