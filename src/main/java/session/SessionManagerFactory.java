/*
 * Builds a SessionManager from six dependencies, one of them resolved lazily and the rest fetched
 * at build time.
 */
package session;

import com.ixtenix.felis.core.session.SessionManager;
import com.ixtenix.felis.core.session.TimeSummaryTracker;

import analytics3.BaseAnalytics;
import app.device.EnvironmentInfo2;
import injection.JsonSerializer;
import kotlinx.coroutines.CoroutineScope;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class SessionManagerFactory implements Factory {
    public final Provider source;
    /**
     * Held as the concrete SessionHandlerFactory and not as a cached provider, so each
     * SessionManager built here receives a new tracker.
     */
    public final SessionHandlerFactory sessionFactory;
    public final Provider clockSource;
    public final Provider<JsonSerializer> sessionConfigProvider;
    public final Provider identityProvider;
    public final Provider<EnvironmentInfo2> settingsProvider;

    public SessionManagerFactory(
            Provider identitySource,
            SessionHandlerFactory sessionFactory,
            Provider clockSource,
            Provider sessionConfigProvider,
            Provider identityProvider,
            Provider settingsProvider
    ) {
        this.source = identitySource;
        this.sessionFactory = sessionFactory;
        this.clockSource = clockSource;
        this.sessionConfigProvider = sessionConfigProvider;
        this.identityProvider = identityProvider;
        this.settingsProvider = settingsProvider;
    }

    /**
     * The dependencies are resolved in argument order. Only the first one, wrapped by
     * DoubleCheck.lazy, waits until the manager first reads it. The others are fetched
     * immediately. Each raw provider's result is cast to the type the constructor expects, so a
     * mismatched binding fails with ClassCastException inside this call.
     */
    @Override
    public Object get() {
        var identitySourceProvider = DoubleCheck.lazy(source);
        // The SceneTimeTracker that sessionFactory returns is cast to TimeSummaryTracker.
        var timeSummaryTracker = (TimeSummaryTracker) sessionFactory.get();
        var clock = (CoroutineScope) clockSource.get();
        var sessionConfig = sessionConfigProvider.get();
        var identity = (BaseAnalytics) identityProvider.get();
        var settings = settingsProvider.get();

        return new SessionManager(identitySourceProvider, timeSummaryTracker, clock, sessionConfig, identity, settings);
    }
}
