/*
 * Implements NetworkingClient by running each call on the injected dispatcher through a NetworkApi
 * that is created lazily. Caller headers are merged with signature headers when a userId is given.
 * The API method is chosen from the HTTP method and whether there is a JSON body. A successful
 * response returns its body as a stream; any other response is turned into a NetworkException.
 */
package com.ixtenix.felis.core.networking

import app.signature.SignatureMagic
import app.util.EmptyInputStream
import app.util.copyAsStrings
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import networking2.NetworkApi
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import dagger.Lazy
import java.io.InputStream

internal class ExternalNetworkingServiceImpl(
    private val restApiProvider: Lazy<NetworkApi>,
    private val commonQueryParamsProvider: Lazy<CommonQueryParamsProvider>,
    private val dispatcher: CoroutineDispatcher
) : NetworkingClient {

    override suspend fun execute(
        httpMethod: NetworkingClient.HttpMethod,
        path: String,
        jsonBody: String?,
        headers: Map<String, String>,
        queryParams: Map<String, String>,
        userId: String?
    ): InputStream = withContext(dispatcher) {
        // Caller headers go in first, so a signature header with the same key replaces the
        // caller's value.
        val apiHeaders: MutableMap<String, String> = LinkedHashMap()
        apiHeaders.putAll(headers)

        // if userId provided then we need to sign the request using the given userId token
        userId?.let {
            val signatureProvider = SignatureMagic.CustomSignatureMagic(it)
            // No timestamp is passed, so the signature uses the default,
            // System.currentTimeMillis() at the time of the call.
            val commonQueryParams = commonQueryParamsProvider.get().generateSignatureParams(signatureProvider)

            apiHeaders += commonQueryParams.copyAsStrings()
        }

        val responseBody = when (httpMethod) {
            NetworkingClient.HttpMethod.GET -> {
                // A GET with a body fails with IllegalStateException before any request is sent.
                check(jsonBody == null) { "Non-body HTTP method cannot contain jsonBody." }
                restApiProvider.get().getFields(path, apiHeaders, queryParams)
            }

            NetworkingClient.HttpMethod.POST -> {
                // With a body, POST sends it as application/json through postBody; without one, it
                // goes through postFields.
                if (jsonBody != null) {
                    val body = jsonBody.toRequestBody("application/json".toMediaType())
                    restApiProvider.get().postBody(path, apiHeaders, queryParams, body)
                } else {
                    restApiProvider.get().postFields(path, apiHeaders, queryParams)
                }
            }
        }

        if (responseBody.isSuccessful) {
            // A successful response with no body yields an empty stream, so callers never receive
            // null.
            responseBody.body()?.source()?.inputStream() ?: EmptyInputStream()
        } else {
            // The failing status code and message are carried in the exception instead of a
            // stream.
            throw NetworkingClient.NetworkException(responseBody.code(), responseBody.message())
        }
    }
}
