package com.ixtenix.felis.core.networking

import java.io.InputStream

/**
 * Sends a request to a backend path for the compliance code and returns the response body.
 */
interface NetworkingClient {

    /**
     * A bearerToken signs the request for that user. An unsuccessful response throws
     * [NetworkException] with the HTTP status code.
     */
    suspend fun execute(
        method: HttpMethod,
        url: String,
        body: String?,
        headers: Map<String, String>,
        queryItems: Map<String, String>,
        bearerToken: String?
    ): InputStream

    enum class HttpMethod { GET, POST }

    class NetworkException(val code: Int, message: String) : Exception(message)
}
