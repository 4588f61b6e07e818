/*
 * Makes a new SharedPrefsDisclaimerStore, typed as DisclaimerStore, on every get, backed by
 * SharedPreferences fetched from the injected provider at that moment.
 */
package app.prefs;

import android.content.SharedPreferences;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class PrefsStoreProvider implements Factory<DisclaimerStore> {
    public final Provider<SharedPreferences> preferencesProvider;

    public PrefsStoreProvider(Provider<SharedPreferences> preferencesProvider) {
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public DisclaimerStore get() {
        return new SharedPrefsDisclaimerStore(this.preferencesProvider.get());
    }
}
