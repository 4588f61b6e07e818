/*
 * Creates a PermissionRequesterImpl bound to the given lifecycle coroutine scope. Its dialog
 * controller comes from the shared PermissionDialogControllerFactory instance, and its
 * PermissionRepository and analytics both come from the stored ContinuationResumer.
 */
package app.session2;

import analytics3.BaseAnalytics;

import androidx.lifecycle.LifecycleCoroutineScope;

import com.ixtenix.felis.permissions.PermissionDialogController;
import com.ixtenix.felis.permissions.PermissionRequesterImpl;

import app.permissions.ContinuationResumer;
import permissions.PermissionDialogControllerFactory;
import app.permissions.PermissionRepository;

import javax.inject.Provider;

public final class PermissionsComponentFactory implements PermissionsFactory {
    public final ContinuationResumer dependencies;

    public PermissionsComponentFactory(ContinuationResumer continuationResumer) {
        this.dependencies = continuationResumer;
    }

    @Override
    public final PermissionRequesterImpl create(LifecycleCoroutineScope lifecycleOwner) {
        ContinuationResumer continuationResumer = this.dependencies;
        // The resumer's continuation field must hold a Provider and its billingClient field a
        // SessionComponent.AnalyticsSupplier, or these casts throw ClassCastException. Each call
        // builds a new requester.
        return new PermissionRequesterImpl(
                (PermissionDialogController) PermissionDialogControllerFactory.InstanceHolder.INSTANCE.get(),
                (PermissionRepository) ((Provider) continuationResumer.continuation).get(),
                (BaseAnalytics) ((SessionComponent.AnalyticsSupplier) continuationResumer.billingClient).get(),
                lifecycleOwner);
    }
}
