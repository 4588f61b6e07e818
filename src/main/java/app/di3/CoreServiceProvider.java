/*
 * Factory that returns the app component's IO scope, looked up from AppComponent's instance on
 * each call. ShareStateProvider reads it through the shared holder instance.
 */
package app.di3;

import app.component2.AppComponent;

import dagger.internal.Factory;

public final class CoreServiceProvider implements Factory {
    @Override
    public Object get() {
        app.di3.ModuleLocator.companion.getClass();
        AppComponent.Companion.getClass();
        return AppComponent.Companion.getInstance().getIoScope();
    }

    public static final class CoreServiceProviderHolder {
        public static final app.di3.CoreServiceProvider instance = new app.di3.CoreServiceProvider();
    }
}
