/*
 * Stateless factory shared through Holder.INSTANCE, returning a fresh ActivityCounter on every get
 * call.
 */
package session;

import com.ixtenix.felis.core.session.ActivityCounter;

import dagger.internal.Factory;

public final class SessionFactory implements Factory {
    @Override
    public Object get() {
        return new ActivityCounter();
    }

    public static final class Holder {
        public static final SessionFactory INSTANCE = new SessionFactory();
    }
}
