/*
 * Builds a copy of each request with the User-Agent header set and passes only that copy down the
 * chain.
 */
package networking.interceptor

import app.device.EnvironmentInfo
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the app's user agent name with every request.
 */
class EnvironmentInfoInterceptor(private val environmentInfo: EnvironmentInfo) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any User-Agent the request already had, so a value set by the caller
        // is lost.
        val request = chain.request().newBuilder()
            .header("User-Agent", environmentInfo.getUserAgentName())
            .build()
        return chain.proceed(request)
    }
}
