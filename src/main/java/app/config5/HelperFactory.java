/*
 * Returns a new CountryManagerMigration on every get(), and SingletonHolder keeps one shared,
 * stateless factory instance.
 */
package app.config5;

import dagger.internal.Factory;

public final class HelperFactory implements Factory {

    public static final class SingletonHolder {
        public static final HelperFactory INSTANCE = new HelperFactory();
    }

    @Override
    public Object get() {
        return new CountryManagerMigration();
    }
}
