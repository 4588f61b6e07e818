/*
 * Factory for the default CoroutineDispatcher, which it reads from AppComponent's instance each
 * time get runs.
 */
package app.di3;

import app.component2.AppComponent;

import kotlinx.coroutines.CoroutineDispatcher;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

/**
 * Returns the app component's default dispatcher. It passes through checkNotNullFromProvides before it is
 * handed out.
 */
public final class SchedulerProvider implements Factory {
    @Override
    public Object get() {
        app.di3.ModuleLocator.companion.getClass();
        AppComponent.Companion.getClass();
        CoroutineDispatcher scheduler = AppComponent.Companion.getInstance().getDefaultDispatcher();
        // checkNotNullFromProvides throws NullPointerException when the component has no
        // dispatcher, so callers never receive null.
        Preconditions.checkNotNullFromProvides(scheduler);
        return scheduler;
    }

    public static final class SchedulerProviderHolder {
        /**
         * The single factory is created when this holder class is first loaded and is shared by
         * every user.
         */
        public static final app.di3.SchedulerProvider instance = new app.di3.SchedulerProvider();
    }
}
