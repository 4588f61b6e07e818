/*
 * Function1 that reports a fixed permission request result to whichever listener it is invoked
 * with. The state is captured at construction.
 */
package app.permissions;

import com.ixtenix.felis.permissions.PermissionRequester;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PermissionRequestAction implements Function1 {
    public final PermissionState state;
    public final PermissionRequester.PermissionRequest request;

    public PermissionRequestAction(PermissionRequester.PermissionRequest request, PermissionState state) {
        this.request = request;
        this.state = state;
    }

    @Override
    public final Object invoke(Object target) {
        ((PermissionRequester.PermissionResultListener) target).onPermissionResult(new PermissionRequester.PermissionRequestResult(this.request.getPermission(), this.state, true));
        // The listener callback is the only action taken; Unit is returned to satisfy the
        // Function1 contract.
        return Unit.INSTANCE;
    }
}
