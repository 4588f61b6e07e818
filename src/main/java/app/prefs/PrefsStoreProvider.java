package app.prefs;

import android.content.SharedPreferences;

public final class PrefsStoreProvider implements ti.c_2 {
    public final ti.e_2 preferencesProvider;

    public PrefsStoreProvider(ti.e_2 preferencesProvider) {
        this.preferencesProvider = preferencesProvider;
    }

    /**
     * The preferences provider is queried on every call, so each store gets the preferences
     * current at that time.
     */
    @Override
    public Object get() {
        return new SharedPrefsDisclaimerStore((SharedPreferences) this.preferencesProvider.get());
    }
}
