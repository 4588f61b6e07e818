package app.di2;

import app.component2.AppComponent;
import app.component2.AppComponentImpl;
import javax.inject.Provider;

public final class ValueProvider implements Provider {
    public final int kind;
    public final AppComponent component;

    public ValueProvider(AppComponent component, int kind) {
        this.kind = kind;
        this.component = component;
    }

    /**
     * Kind 0 casts the component to AppComponentImpl and reads its context. Every other kind returns
     * the component's JSON serializer (getPreferences).
     */
    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                AppComponent app_component = this.component;
                return ((AppComponentImpl) app_component).context;
            default:
                AppComponent app_component2 = this.component;
                return app_component2.getPreferences();
        }
    }
}
