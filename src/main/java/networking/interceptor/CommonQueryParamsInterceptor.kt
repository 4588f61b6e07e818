package networking.interceptor

import com.ixtenix.felis.core.networking.CommonQueryParamsProvider
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the common query parameters to requests on the placeholder host (the backend's relative
 * paths); a parameter the request already carries is kept as given.
 */
class CommonQueryParamsInterceptor(private val commonQueryParams: CommonQueryParamsProvider) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.url.host != "localhost") return chain.proceed(request)
        val url = request.url.newBuilder()
        for ((key, value) in commonQueryParams.getQueryParams(null, "")) {
            if (request.url.queryParameter(key) == null) url.addQueryParameter(key, value.toString())
        }
        return chain.proceed(request.newBuilder().url(url.build()).build())
    }
}
