package app.migration;

import dagger.internal.Factory;

/**
 * Each get() returns a new UserSupportMigration. The provider itself is shared through
 * InstanceHolder.
 */
public final class UserSupportMigrationFactory implements Factory<UserSupportMigration> {
    @Override
    public UserSupportMigration get() {
        return new UserSupportMigration();
    }

    public static final class InstanceHolder {
        public static final UserSupportMigrationFactory INSTANCE = new UserSupportMigrationFactory();
    }
}
