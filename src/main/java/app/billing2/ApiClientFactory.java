/*
 * Dagger factory that assembles an ApiClient from five injected providers. Each get() call
 * resolves the providers one after another, casts each result to the type the ApiClient
 * constructor expects and passes them in that order. A provider that yields a different type fails
 * with ClassCastException at its cast, before any client is built.
 */
package app.billing2;

import com.ixtenix.felis.core.networking.CommonQueryParamsProvider;

import app.billing3.ReceiptVerifier;
import app.component.ServiceComponent;
import app.device.EnvironmentInfo;
import injection.JsonSerializer;
import dagger.internal.Factory;
import kotlinx.coroutines.CoroutineScope;

public final class ApiClientFactory implements Factory {

    public final ServiceComponent.ConfigProvider storageProvider;
    public final app.component.BillingApiProvider httpClientProvider;
    public final ServiceComponent.QueryProvider queryParamsProvider;
    public final ServiceComponent.EventProvider clockProvider;
    public final ServiceComponent.DeviceProvider deviceInfoProvider;

    public ApiClientFactory(ServiceComponent.ConfigProvider storageProvider, app.component.BillingApiProvider httpClientProvider, ServiceComponent.QueryProvider queryParamsProvider, ServiceComponent.EventProvider clockProvider, ServiceComponent.DeviceProvider deviceInfoProvider) {
        this.storageProvider = storageProvider;
        this.httpClientProvider = httpClientProvider;
        this.queryParamsProvider = queryParamsProvider;
        this.clockProvider = clockProvider;
        this.deviceInfoProvider = deviceInfoProvider;
    }

    @Override
    public Object get() {

        JsonSerializer serializer = (JsonSerializer) storageProvider.get();
        ReceiptVerifier httpClient = (ReceiptVerifier) httpClientProvider.get();
        CommonQueryParamsProvider uriConfig = (CommonQueryParamsProvider) queryParamsProvider.get();
        // Unlike the other four inputs, the environment info is not fetched through the provider's
        // get(). It is read from the provider's component through getEnvironmentInfo().
        EnvironmentInfo environmentInfo = clockProvider.component.getEnvironmentInfo();
        CoroutineScope systemInfo = (CoroutineScope) deviceInfoProvider.get();

        // No instance is kept here, so every call to get() constructs a new ApiClient.
        return new ApiClient(
                serializer,
                httpClient,
                uriConfig,
                environmentInfo,
                systemInfo
        );
    }

}
