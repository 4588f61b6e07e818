package networking.interceptor

import app.discovery.BaseUrlProvider
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends requests made against Retrofit's placeholder base (`https://localhost/`) to the selected
 * base url, keeping their path and query; requests with an explicit base url pass unchanged.
 */
class BaseUrlInterceptor(private val baseUrlProvider: BaseUrlProvider) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url
        if (!url.isHttps || url.host != "localhost" || url.port != 443) return chain.proceed(request)
        val base = baseUrlProvider.baseUrl.toHttpUrl()
        val newUrl = base.newBuilder()
            .encodedPath(base.encodedPath.trimEnd('/') + url.encodedPath)
            .encodedQuery(url.encodedQuery)
            .build()
        return chain.proceed(request.newBuilder().url(newUrl).build())
    }
}
