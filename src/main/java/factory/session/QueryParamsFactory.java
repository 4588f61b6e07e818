/*
 * Creates a new HeartbeatRequest on every get() call from six injected sources. The Retrofit
 * service provider is passed as a Lazy, and the other five values are resolved immediately.
 * schemeProvider is a raw Provider whose value is cast to Config, and configFactory supplies the
 * EnvironmentInfo.
 */
package factory.session;

import app.device.EnvironmentInfo;

import app.module.EnvironmentInfoFactory;
import app.module.RetrofitServiceProvider;

import com.ixtenix.compliance.api.Compliance;
import com.ixtenix.felis.core.config.Config;
import com.ixtenix.felis.core.networking.CommonQueryParamsProvider;
import com.ixtenix.felis.core.networking.client.FelisHttpClient;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;


public final class QueryParamsFactory implements Factory {
    public final RetrofitServiceProvider queryParamsFactory;
    public final Provider schemeProvider;
    public final Provider<Compliance> complianceProvider;
    public final Provider<CommonQueryParamsProvider> queryParamsProvider;
    public final EnvironmentInfoFactory configFactory;
    public final Provider<FelisHttpClient> httpClientProvider;

    /**
     * The parameter names differ from the fields they fill (retrofitServiceProvider goes to
     * queryParamsFactory, configProvider to configFactory), so match them by position.
     */
    public QueryParamsFactory(RetrofitServiceProvider retrofitServiceProvider, Provider analyticsFactory, Provider<Compliance> complianceProvider, Provider<CommonQueryParamsProvider> queryParamsProvider, EnvironmentInfoFactory configProvider, Provider<FelisHttpClient> httpClientProvider) {
        this.queryParamsFactory = retrofitServiceProvider;
        this.schemeProvider = analyticsFactory;
        this.complianceProvider = complianceProvider;
        this.queryParamsProvider = queryParamsProvider;
        this.configFactory = configProvider;
        this.httpClientProvider = httpClientProvider;
    }

    @Override
    public Object get() {
        // The argument order must match HeartbeatRequest's constructor. A new Lazy is made on each
        // call, so the Retrofit service is memoized per request object, not across calls.
        return new HeartbeatRequest(DoubleCheck.lazy(this.queryParamsFactory), (Config) this.schemeProvider.get(), (Compliance) this.complianceProvider.get(), (CommonQueryParamsProvider) this.queryParamsProvider.get(), (EnvironmentInfo) this.configFactory.get(), (FelisHttpClient) this.httpClientProvider.get());
    }
}
