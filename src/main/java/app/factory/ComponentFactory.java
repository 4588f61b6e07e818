/*
 * Supplies a new AppStateMetadataTracker on each get(), built from the environment info and
 * coroutine scope that its two injected factories produce.
 */
package app.factory;

import dagger.internal.Factory;

import app.device.EnvironmentInfo;

import app.module.CoroutineScopeProvider;
import app.module.EnvironmentInfoFactory;

import kotlinx.coroutines.CoroutineScope;

public final class ComponentFactory implements Factory {
    public final EnvironmentInfoFactory environmentInfoFactory;
    public final CoroutineScopeProvider coroutineScopeProvider;

    public ComponentFactory(EnvironmentInfoFactory environmentInfoFactory, CoroutineScopeProvider coroutineScopeProvider) {
        this.environmentInfoFactory = environmentInfoFactory;
        this.coroutineScopeProvider = coroutineScopeProvider;
    }

    @Override
    public Object get() {
        // Both factories return Object, so their results are cast. A wrong type fails here with
        // ClassCastException before the tracker is created.
        EnvironmentInfo environmentInfo = (EnvironmentInfo) this.environmentInfoFactory.get();
        CoroutineScope scope = (CoroutineScope) this.coroutineScopeProvider.get();
        return new AppStateMetadataTracker(environmentInfo, scope);
    }
}
