/*
 * Factory that returns a new GlobalLoadingScreenMigration on every get; the nested holder keeps
 * one shared factory instance.
 */
package app.prefs;

import dagger.internal.Factory;

public final class InstanceProvider implements Factory<GlobalLoadingScreenMigration> {
    @Override
    public GlobalLoadingScreenMigration get() {
        return new GlobalLoadingScreenMigration();
    }

    public static final class InstanceHolder {
        public static final InstanceProvider INSTANCE = new InstanceProvider();
    }
}
