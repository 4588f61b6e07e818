package app.di3;

import app.component2.AppComponent;

import injection.JsonSerializer;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

/**
 * Returns the app component's preferences, typed as JsonSerializer, after checkNotNullFromProvides. Each call
 * asks the component again.
 */
public final class StorageProvider implements Factory {
    @Override
    public Object get() {
        ModuleLocator.companion.getClass();
        AppComponent.Companion.getClass();
        JsonSerializer storage = AppComponent.Companion.getInstance().getPreferences();
        Preconditions.checkNotNullFromProvides(storage);
        return storage;
    }

    public static final class StorageProviderHolder {
        public static final StorageProvider instance = new StorageProvider();
    }
}
