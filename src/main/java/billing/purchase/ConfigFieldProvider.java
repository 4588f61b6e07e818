package billing.purchase;

import app.component2.AppComponent;
import app.component2.AppComponentImpl;

import javax.inject.Provider;

public final class ConfigFieldProvider implements Provider {
    public final AppComponent provider;

    public ConfigFieldProvider(AppComponent appComponent) {
        this.provider = appComponent;
    }

    @Override
    public final Object get() {
        // Reads the field directly, so the component must be an AppComponentImpl. Any other
        // implementation throws ClassCastException.
        return ((AppComponentImpl) this.provider).getContext();
    }
}
