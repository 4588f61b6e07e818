/*
 * Supplies a new SingletonImpl on every get() call; Holder shares one provider instance, not one
 * SingletonImpl.
 */
package app.factory2;

import dagger.internal.Factory;

public final class SingletonProvider implements Factory {

    @Override
    public Object get() {
        return new SingletonImpl();
    }

    public static final class Holder {
        public static final SingletonProvider instance = new SingletonProvider();
    }
}
