package app.di2;

import android.content.SharedPreferences;

import app.component2.AppComponent;
import app.component2.AppComponentImpl;

import dagger.internal.Preconditions;

import retrofit2.Retrofit;
import javax.inject.Provider;

public final class PreferencesProvider implements Provider {
    public final int kind;
    public final AppComponent component;

    public PreferencesProvider(AppComponent component, int kind) {
        this.kind = kind;
        this.component = component;
    }

    /**
     * Both kinds need an AppComponentImpl. Kind 0 returns the serializer and any other kind the
     * SharedPreferences from deferredCore. Each value goes through Preconditions.checkNotNull before
     * it is returned.
     */
    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                AppComponent app_component = this.component;
                Retrofit value = ((AppComponentImpl) app_component).getSerializer().get();
                Preconditions.checkNotNull(value);
                return value;
            default:
                AppComponent app_component2 = this.component;
                SharedPreferences preferences = (SharedPreferences) ((AppComponentImpl) app_component2).deferredCore.get();
                Preconditions.checkNotNull(preferences);
                return preferences;
        }
    }
}
