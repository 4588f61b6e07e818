package app.config5;

import ti.c_2;

/**
 * Holds no state, so the shared INSTANCE can serve all callers. Each get() still returns a new
 * CountryManagerMigration.
 */
public final class HelperFactory implements c_2 {

    public static final class SingletonHolder {
        public static final HelperFactory INSTANCE = new HelperFactory();
    }

    @Override
    public Object get() {
        return new CountryManagerMigration();
    }
}
