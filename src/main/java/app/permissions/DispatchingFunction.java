/*
 * A single Function1 whose behaviour is chosen by caseId, fixed at construction. The meaning of
 * both target and the invoke argument depends on that case.
 */
package app.permissions;

import com.ixtenix.felis.permissions.Permission;
import com.ixtenix.felis.permissions.PermissionRequester;

import splash.BaseSplashActivity;
import uid.UidRetriever;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DispatchingFunction implements Function1 {
    public final int caseId;
    public final Object target;

    public DispatchingFunction(int value, Object target) {
        this.caseId = value;
        this.target = target;
    }

    @Override
    public final Object invoke(Object arg) {
        // Case 0 treats target as a Permission and arg as a listener. Case 1 treats target as a
        // splash activity and arg as a boxed int. Every other caseId, negative ones included,
        // treats target as a String and arg as a UID listener.
        switch (this.caseId) {
            case 0:
                PermissionRequester.PermissionResultListener resultListener = (PermissionRequester.PermissionResultListener) arg;
                PermissionState state = PermissionState.NOT_AVAILABLE_TO_REQUEST;
                Permission request = (Permission) this.target;
                // Reports the permission with state NOT_AVAILABLE_TO_REQUEST and the flag true.
                resultListener.onPermissionResult(new PermissionRequester.PermissionRequestResult(request, state, true));
                return Unit.INSTANCE;
            case 1:
                // Returns whatever requestOrientation returns. A null arg throws
                // NullPointerException when it is unboxed.
                return BaseSplashActivity.requestOrientation((BaseSplashActivity) this.target, ((Integer) arg).intValue());
            default:
                ((UidRetriever.UidListener) arg).onUidChanged((String) this.target);
                return Unit.INSTANCE;
        }
    }
}
