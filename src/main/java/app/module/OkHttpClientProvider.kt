/*
 * Builds the OkHttpClient used for network calls. Requests run on the injected coroutine
 * dispatcher's executor, with 30-second read and connect timeouts. The built-in interceptors for
 * headers, environment info, common query parameters and base URL are added in that order. Any
 * ServiceLoader-found custom interceptors come after them, so they see each request only after the
 * base URL interceptor has handled it.
 */
package app.module

import app.device.EnvironmentInfo
import app.discovery.BaseUrlProvider
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import com.ixtenix.felis.core.networking.CommonQueryParamsProvider
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asExecutor
import networking.interceptor.BaseUrlInterceptor
import networking.interceptor.CommonQueryParamsInterceptor
import networking.interceptor.CustomInterceptor
import networking.interceptor.EnvironmentInfoInterceptor
import networking.interceptor.HeadersInterceptor
import dagger.internal.Factory
import javax.inject.Provider

internal class OkHttpClientProvider(
    private val dispatcherProvider: Provider<CoroutineDispatcher>,
    private val environmentInfoProvider: EnvironmentInfoFactory,
    private val serviceDiscoveryProvider: InternalServiceProvider,
    private val commonQueryParamsProvider: Provider<CommonQueryParamsProvider>,
    private val customInterceptorsProvider: EmptyServiceListProvider,
) : Factory<OkHttpClient> {

    override fun get(): OkHttpClient {
        val dispatcher = dispatcherProvider.get()
        val environmentInfo = environmentInfoProvider.get() as EnvironmentInfo
        val serviceDiscovery = serviceDiscoveryProvider.get() as BaseUrlProvider
        val commonQueryParams = commonQueryParamsProvider.get()
        // The loaded services are treated as interceptors, so each element must be a
        // CustomInterceptor or adding it fails.
        @Suppress("UNCHECKED_CAST")
        val customInterceptors = customInterceptorsProvider.get() as List<CustomInterceptor>

        val builder = OkHttpClient().newBuilder()
        val unit = TimeUnit.MILLISECONDS
        builder.readTimeout(TIMEOUT_MS, unit)
        builder.connectTimeout(TIMEOUT_MS, unit)
        // OkHttp's Dispatcher needs an ExecutorService, so this cast succeeds only when the
        // coroutine dispatcher exposes one, as a dispatcher built over a thread pool does.
        val executorService = dispatcher.asExecutor() as ExecutorService
        builder.dispatcher(Dispatcher(executorService))
        builder.addInterceptor(HeadersInterceptor())
        builder.addInterceptor(EnvironmentInfoInterceptor(environmentInfo))
        builder.addInterceptor(CommonQueryParamsInterceptor(commonQueryParams))
        builder.addInterceptor(BaseUrlInterceptor(serviceDiscovery))
        for (customInterceptor in customInterceptors) {
            builder.addInterceptor(customInterceptor)
        }
        return builder.build()
    }

    private companion object {
        /**
         * 30,000 ms, which is 30 seconds, used for both the read and connect timeouts.
         */
        const val TIMEOUT_MS = 30_000L
    }
}
