/*
 * Factory that returns the app component's default scope, looked up again from AppComponent's
 * instance on each get call and returned as it is.
 */
package app.di3;

import app.component2.AppComponent;

import dagger.internal.Factory;

public final class MainServiceProvider implements Factory {
    @Override
    public Object get() {
        ModuleLocator.companion.getClass();
        AppComponent.Companion.getClass();
        return AppComponent.Companion.getInstance().getDefaultScope();
    }

    public static final class MainServiceProviderHolder {
        public static final MainServiceProvider instance = new MainServiceProvider();
    }
}
