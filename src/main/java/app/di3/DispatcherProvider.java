package app.di3;

import app.component2.AppComponent;

import kotlinx.coroutines.CoroutineDispatcher;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

/**
 * Returns the application dispatcher, which is not the default dispatcher that SchedulerProvider
 * gives. It passes through checkNotNullFromProvides first.
 */
public final class DispatcherProvider implements Factory {
    @Override
    public Object get() {
        app.di3.ModuleLocator.companion.getClass();
        AppComponent.Companion.getClass();
        CoroutineDispatcher dispatcher = AppComponent.Companion.getInstance().getApplicationDispatcher();
        Preconditions.checkNotNullFromProvides(dispatcher);
        return dispatcher;
    }

    public static final class DispatcherProviderHolder {
        public static final app.di3.DispatcherProvider instance = new app.di3.DispatcherProvider();
    }
}
