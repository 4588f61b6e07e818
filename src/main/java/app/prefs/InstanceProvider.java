package app.prefs;

/**
 * Each get() returns a new GlobalLoadingScreenMigration. The provider itself is shared through
 * InstanceHolder.
 */
public final class InstanceProvider implements ti.c_2 {
    @Override
    public Object get() {
        return new GlobalLoadingScreenMigration();
    }

    public static final class InstanceHolder {
        public static final InstanceProvider INSTANCE = new InstanceProvider();
    }
}
