package app.factory2;

import ti.c_2;

/**
 * Returns a new SingletonImpl on every get(); only the provider itself is shared.
 */
public final class SingletonProvider implements c_2 {

    @Override
    public Object get() {
        return new SingletonImpl();
    }

    public static final class Holder {
        public static final SingletonProvider instance = new SingletonProvider();
    }
}
