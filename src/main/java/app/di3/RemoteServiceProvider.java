package app.di3;

import analytics3.BaseAnalytics;

import felis.component.ServiceLocator;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

/**
 * Returns the analytics instance from ServiceLocator. It passes through checkNotNullFromProvides before it is
 * returned.
 */
public final class RemoteServiceProvider implements Factory {
    @Override
    public Object get() {
        // Throws NullPointerException if the companion is null.
        app.di3.ModuleLocator.companion.getClass();
        BaseAnalytics cmp = ServiceLocator.getAnalytics();
        Preconditions.checkNotNullFromProvides(cmp);
        return cmp;
    }

    public static final class RemoteServiceProviderHolder {
        public static final app.di3.RemoteServiceProvider instance = new app.di3.RemoteServiceProvider();
    }
}
