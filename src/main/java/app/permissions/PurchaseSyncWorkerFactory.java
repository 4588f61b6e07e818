/*
 * Dagger factory for PermissionRepository. get() resolves the session and the dispatcher-supplied
 * scope immediately, and wraps the policy provider lazily.
 */
package app.permissions;

import com.ixtenix.felis.core.session.Session;

import app.session2.SessionComponent;
import kotlinx.coroutines.e_2;
import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class PurchaseSyncWorkerFactory implements Factory {

    public final Provider sessionProvider;
    public final Provider policyProvider;
    public final SessionComponent.DispatcherSupplier dispatcherProvider;

    public PurchaseSyncWorkerFactory(Provider sessionProvider, Provider policyProvider, SessionComponent.DispatcherSupplier dispatcherProvider) {
        this.sessionProvider = sessionProvider;
        this.policyProvider = policyProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    @Override
    public Object get() {
        Session sessionStatus = (Session)sessionProvider.get();
        // DoubleCheck.lazy delays policyProvider until the repository first calls get() on the
        // Lazy. After that the value is memoized for that Lazy only.
        Lazy deviceInfo = DoubleCheck.lazy(policyProvider);
        e_2 scope = (e_2)dispatcherProvider.get();

        return new PermissionRepository(
                sessionStatus,
                deviceInfo,
                scope
        );
    }
}
