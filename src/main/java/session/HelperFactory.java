/*
 * Stateless factory whose get returns a new SessionPrefsMigrator on every call.
 */
package session;

import dagger.internal.Factory;

public final class HelperFactory implements Factory {
    @Override
    public Object get() {
        return new SessionPrefsMigrator();
    }

    /**
     * The JVM initializes Holder on first access, creating the single factory lazily.
     */
    public static final class Holder {
        public static final HelperFactory INSTANCE = new HelperFactory();
    }
}
