/*
 * Wraps a Retrofit call as a NetworkRequest2. execute runs the call synchronously and turns any
 * thrown error or unsuccessful response into NetworkException. For successful responses it also
 * reads max-age from Cache-Control. buildUrl adds common query parameters, but only to localhost
 * URLs.
 */
package com.ixtenix.felis.core.networking.client

import com.ixtenix.felis.core.networking.CommonQueryParamsProvider
import response.ResponseData
import okhttp3.ResponseBody
import retrofit2.Call
import java.util.concurrent.TimeUnit

class CallNetworkRequest(var call: Call<ResponseBody>) : NetworkRequest2 {
    @Throws(NetworkRequest2.NetworkException::class)
    override suspend fun execute(): ResponseData {
        val response = try {
            // A Retrofit call can run only once, so a repeated execute, such as a retry, swaps in
            // a fresh clone.
            if (call.isExecuted) {
                call = call.clone()
            }
            call.execute()
        } catch (e: Throwable) {
            throw NetworkRequest2.NetworkException(e)
        }
        val raw = response.raw()
        if (response.isSuccessful) {
            // Stays 0 when the header or max-age is missing or unparsable; for example, "public,
            // max-age=60" gives 60000 ms.
            var maxAgeMs = 0L
            raw.header("Cache-Control")?.let { cacheControl ->
                maxAgePattern.find(cacheControl)?.groups?.get(1)?.value?.toLongOrNull()?.let { maxAgeS ->
                    maxAgeMs = TimeUnit.SECONDS.toMillis(maxAgeS)
                }
            }
            return ResponseData(response.body()?.string(), maxAgeMs)
        } else {
            // A missing error body gives the message "null", because toString is called on a
            // nullable.
            throw NetworkRequest2.NetworkException(raw.code, response.errorBody()?.string().toString())
        }
    }

    override fun buildUrl(commonQueryParamsProvider: CommonQueryParamsProvider): String {
        var url = call.request().url
        if (url.host == "localhost") {
            val builder = url.newBuilder()
            for ((key, value) in commonQueryParamsProvider.getQueryParams(null, "")) {
                builder.addQueryParameter(key, value.toString())
            }
            // Drops any s and t parameters after the loop, including ones the provider just added.
            builder.removeAllQueryParameters("s")
            builder.removeAllQueryParameters("t")
            url = builder.build()
        }
        return url.toString()
    }

    private companion object {
        private val maxAgePattern = Regex("max-age=([0-9]+)")
    }
}
