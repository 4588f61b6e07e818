/*
 * Stateless Dagger factory whose shared INSTANCE is created when InstanceHolder is first accessed.
 * Each get() still returns a new PermissionDialogController.
 */
package app.permissions;

import com.ixtenix.felis.permissions.PermissionDialogController;

import dagger.internal.Factory;

public final class PermissionsFactory implements Factory {

    public static final class InstanceHolder {
        public static final PermissionsFactory INSTANCE = new PermissionsFactory();
    }

    @Override
    public Object get() {
        return new PermissionDialogController();
    }
}
