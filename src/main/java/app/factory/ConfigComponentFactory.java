/*
 * Builds a new PerformanceTracker on every get() from five sources. Analytics and config come from
 * untyped providers, environment info and the coroutine scope from two app.module factories, and
 * the serializer from a typed provider.
 */
package app.factory;

import analytics3.BaseAnalytics;

import com.ixtenix.felis.core.config.Config;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.device.EnvironmentInfo;


import injection.JsonSerializer;

import app.module.CoroutineScopeProvider;
import app.module.EnvironmentInfoFactory;

import kotlinx.coroutines.CoroutineScope;

public final class ConfigComponentFactory implements Factory {
    public final Provider accountSource;
    public final Provider configSource;
    public final EnvironmentInfoFactory sessionSource;
    public final Provider<JsonSerializer> cacheSource;
    public final CoroutineScopeProvider deviceSource;

    public ConfigComponentFactory(Provider accountSource, Provider configSource, EnvironmentInfoFactory sessionSource, Provider cacheSource, CoroutineScopeProvider deviceSource) {
        this.accountSource = accountSource;
        this.configSource = configSource;
        this.sessionSource = sessionSource;
        this.cacheSource = cacheSource;
        this.deviceSource = deviceSource;
    }

    @Override
    public Object get() {
        // accountSource and configSource are raw Providers, so their values are cast to
        // BaseAnalytics and Config. A mismatch throws ClassCastException here.
        BaseAnalytics analytics = (BaseAnalytics) this.accountSource.get();
        Config config = (Config) this.configSource.get();
        EnvironmentInfo environmentInfo = (EnvironmentInfo) this.sessionSource.get();
        // cacheSource was stored from a raw constructor argument, so its element type is first
        // checked at this assignment to a JsonSerializer variable.
        JsonSerializer serializer = this.cacheSource.get();
        CoroutineScope scope = (CoroutineScope) this.deviceSource.get();
        return new PerformanceTracker(analytics, config, environmentInfo, serializer, scope);
    }
}
