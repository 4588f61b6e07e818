package app.permissions;

import com.ixtenix.felis.core.session.Session;

import app.session2.SessionComponent;
import kotlinx.coroutines.e_2;
import si.Lazy;
import ti.AnalyticsInternalFactory;
import ti.Factory;
import ti.ProviderRegistry;

/**
 * Builds a new PermissionRepository per call from the session, a deferred policy dependency and a
 * scope.
 */
public final class PurchaseSyncWorkerFactory implements Factory {

    public final AnalyticsInternalFactory sessionProvider;
    public final AnalyticsInternalFactory policyProvider;
    public final SessionComponent.DispatcherSupplier dispatcherProvider;

    public PurchaseSyncWorkerFactory(AnalyticsInternalFactory sessionProvider, AnalyticsInternalFactory policyProvider, SessionComponent.DispatcherSupplier dispatcherProvider) {
        this.sessionProvider = sessionProvider;
        this.policyProvider = policyProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    @Override
    public Object get() {
        Session sessionStatus = (Session)sessionProvider.get();
        // Only the policy dependency is deferred. The session and the scope are resolved at once.
        Lazy deviceInfo = ProviderRegistry.lazy(policyProvider);
        e_2 scope = (e_2)dispatcherProvider.get();

        return new PermissionRepository(
                sessionStatus,
                deviceInfo,
                scope
        );
    }
}
