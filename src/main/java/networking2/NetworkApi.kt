/*
 * Declares the Retrofit calls used for network requests, each taking a relative path that is
 * inserted as-is, because encoded = true stops slashes and escapes from being encoded again.
 * Headers and query parameters are given per call. postFields, postBody and getFields return the
 * whole Response, so callers can check the status. getPath returns only the body, so Retrofit
 * throws on a non-2xx status.
 */
package networking2

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Path
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface NetworkApi {

    @POST("{path}")
    suspend fun postFields(
        @Path(encoded = true, value = "path") path: String,
        @HeaderMap headers: Map<String, String>,
        @QueryMap fields: Map<String, String>,
    ): Response<ResponseBody>

    @GET("{path}")
    suspend fun getPath(@Path(encoded = true, value = "path") path: String): ResponseBody

    /**
     * The body is sent together with the query parameters, not in place of them.
     */
    @POST("{path}")
    suspend fun postBody(
        @Path(encoded = true, value = "path") path: String,
        @HeaderMap headers: Map<String, String>,
        @QueryMap fields: Map<String, String>,
        @Body body: RequestBody,
    ): Response<ResponseBody>

    @GET("{path}")
    suspend fun getFields(
        @Path(encoded = true, value = "path") path: String,
        @HeaderMap headers: Map<String, String>,
        @QueryMap fields: Map<String, String>
    ): Response<ResponseBody>
}
