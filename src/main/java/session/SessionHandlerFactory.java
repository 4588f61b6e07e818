/*
 * Builds a SceneTimeTracker from a lazily resolved time source and a session counter fetched at
 * build time.
 */
package session;

import com.ixtenix.felis.core.session.ActivityCounter;
import com.ixtenix.felis.core.session.SceneTimeTracker;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class SessionHandlerFactory implements Factory {
    public final Provider source;
    public final Provider<ActivityCounter> sessionProvider;

    public SessionHandlerFactory(
            Provider timeSource,
            Provider sessionProvider
    ) {
        this.source = timeSource;
        this.sessionProvider = sessionProvider;
    }

    @Override
    public Object get() {
        // DoubleCheck.lazy defers the time source until the tracker first asks for it, then
        // memoizes it; each get creates a separate Lazy for its own tracker.
        var timeSourceProvider = DoubleCheck.lazy(source);
        var countingSession = sessionProvider.get();

        return new SceneTimeTracker(timeSourceProvider, countingSession);
    }
}
