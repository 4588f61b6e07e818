/*
 * Dagger factory that builds a PurchaseManager. Four inputs are resolved and cast immediately. The
 * billing DAO provider is wrapped instead, so PurchaseManager controls when, and whether, that
 * dependency is created.
 */
package app.billing2;

import billing.core.BillingPreferences;
import billing.core.PurchaseStore;
import analytics3.BaseAnalytics;
import app.component.ServiceComponent;
import app.component.BillingDaoProvider;
import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;

public final class PurchaseSyncFactory implements Factory {

    public final Provider<PurchaseStore> apiProvider;
    public final BillingDaoProvider clientProvider;
    public final Provider policyProvider;
    public final ServiceComponent.CoroutineProvider networkProvider;
    public final ServiceComponent.DeviceProvider deviceInfoProvider;

    public PurchaseSyncFactory(Provider apiProvider, BillingDaoProvider clientProvider, Provider policyProvider, ServiceComponent.CoroutineProvider networkProvider, ServiceComponent.DeviceProvider deviceInfoProvider) {
        this.apiProvider = apiProvider;
        this.clientProvider = clientProvider;
        this.policyProvider = policyProvider;
        this.networkProvider = networkProvider;
        this.deviceInfoProvider = deviceInfoProvider;
    }

    @Override
    public Object get() {
        PurchaseStore api = apiProvider.get();
        // DoubleCheck.lazy defers clientProvider until the Lazy's get() is first called, then
        // memoizes that result. A new Lazy is made on every factory call, so each PurchaseManager
        // gets its own memoized instance.
        Lazy clientHolder = DoubleCheck.lazy(clientProvider);
        BillingPreferences dataStore = (BillingPreferences) policyProvider.get();
        BaseAnalytics messenger = (BaseAnalytics) networkProvider.get();
        CoroutineScope clock = (CoroutineScope) deviceInfoProvider.get();

        // The constructor takes the Lazy itself, not a resolved client.
        return new PurchaseManager(
                api,
                clientHolder,
                dataStore,
                messenger,
                clock
        );
    }
}
